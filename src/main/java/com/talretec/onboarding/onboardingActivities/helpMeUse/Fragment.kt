/*
 * Shows a paged help overlay for one part of the editor, chosen by the "HelpMeUseType" string
 * extra of the host activity's intent, and highlights the view that each page describes.
 * customizeHelp does all of the setup: it inflates a fresh help layout, places a sample of the
 * described screen in help_me_use_layout, fills the shared pageTitle, helpText and helpIds, stores
 * the layout in content and highlights page 0. It runs from onAttach, again from
 * onCreateContentView, and from getPageCount when helpIds is still null; each run overwrites the
 * shared fields. Page i shows helpText[i] and highlights the view whose id is helpIds[i];
 * onFinishFragment closes the activity.
 */
package com.talretec.onboarding.onboardingActivities.helpMeUse

import Analytics.CrashReporter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.leanback.app.OnboardingSupportFragment

import com.talretec.onboarding.R
import com.norraNo.beta.measureListView.trackAdapter.MeasureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.KeySignatureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.RepeatMeasureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.TimeSignatureView

import jaldaTia.HelpMeUseType

import valvaBex.note.notesDrawer.Editor

open class Fragment : OnboardingSupportFragment(){
    var pageTitle : String? = null
    var helpText : Array<String>? = null
    /**
     * Holds one view id per page, and its size is the page count. Every id must resolve in
     * content, because the highlight code calls setBackgroundColor directly on the lookup result.
     */
    var helpIds : IntArray? = null
    /**
     * Holds the layout from the latest customizeHelp run; highlights are applied to views looked
     * up in it.
     */
    var content : View? = null
    /**
     * customizeHelp replaces these -1 starting values with resource colours before it does its own
     * first highlight.
     */
    var highlight = -1
    var transparent = -1

    override fun onCreateBackgroundView(
        layoutInflator: LayoutInflater,
        container: ViewGroup
    ): View? {
        // Returning null gives the onboarding screen no background view.
        return null
    }
    @Suppress("MoveLambdaOutsideParentheses")
    override fun onCreateContentView(
        layoutInflater: LayoutInflater, container: ViewGroup?): View {
        // valueOf throws for a name that matches no constant. A missing extra gives ERROR, which
        // has no branch of its own and so takes customizeHelp's reporting else branch. The layout
        // returned here becomes content, replacing the one built in onAttach.
        val type = requireActivity().intent.getStringExtra("HelpMeUseType")?.let { HelpMeUseType.valueOf(it) } ?: HelpMeUseType.ERROR
        return customizeHelp(type)
    }
    override fun onCreateForegroundView(
        layoutInflator: LayoutInflater, container: ViewGroup
    ): View? {
        // The foreground is a plain inflated layout and is not attached to container here.
        return layoutInflator.inflate(R.layout.activity_onboarding_fragment_foreground, container, false)
    }
    /**
     * Every page gets the same title; i is ignored.
     */
    override fun getPageTitle(i : Int):CharSequence?{
        return pageTitle
    }
    @Suppress("MoveLambdaOutsideParentheses")
    override fun getPageCount(): Int {
            // Covers a call made before any customizeHelp run has set helpIds.
            if(helpIds == null){
                val type : HelpMeUseType = requireActivity().intent.getStringExtra("HelpMeUseType")?.let { HelpMeUseType.valueOf(it) } ?: HelpMeUseType.ERROR
                customizeHelp(type)
            }
            // An empty id list closes the activity, reports the type and intent, then loads the
            // EDIT_INSTRUMENT help and reports one page, so the pager still has a page to show.
            return if(helpIds!!.isEmpty()){
                requireActivity().finish()
                val type : HelpMeUseType = requireActivity().intent.getStringExtra("HelpMeUseType")?.let { HelpMeUseType.valueOf(it) } ?: HelpMeUseType.ERROR
                // The report carries the type as read from the intent, not the fallback that is
                // loaded next.
                CrashReporter.reporter?.sendDefaultErrorReport("bad help ids length", "type $type", "intent:${requireActivity().intent}")
                customizeHelp(HelpMeUseType.EDIT_INSTRUMENT)
                1
            } else {
                helpIds!!.size
            }
    }

    @Suppress("MoveLambdaOutsideParentheses")
    override fun getPageDescription(i: Int): CharSequence? {
        // helpText needs an entry for each page index below helpIds.size, which is the count
        // getPageCount returns; otherwise this index throws.
        return helpText!![i]
    }
    /**
     * Pages are numbered from 0, and page must be below helpIds.size. The previous page's view is
     * cleared before the new one is set, so an id repeated on consecutive pages stays highlighted.
     */
    open fun highlightPage(page: Int) {
        if(page > 0)
            // Only the view for page - 1 is cleared here; onPageChanged clears previousPage for
            // other moves.
            content!!.findViewById<View>(helpIds!![page - 1]).setBackgroundColor(transparent)
        var toHighlight = helpIds!![page]
        // helpIds[page] is read before this check, so the fallback covers only an id of 0 or a
        // page past the end of helpText. Both cases light helpIds[0], which is help_me_use_layout,
        // the whole sample area, in every branch except EDIT_NOTE_CLEF.
        if (toHighlight == 0 || page >= helpText!!.size)
            toHighlight = helpIds!![0]
        content!!.findViewById<View>(toHighlight).setBackgroundColor(highlight)
    }

    override fun onPageChanged(newPage: Int, previousPage: Int) {
        // Highlights follow the page; see highlightPage. The page left is cleared first, so
        // paging back leaves no stale highlight.
        content!!.findViewById<View>(helpIds!![previousPage]).setBackgroundColor(transparent)
        // Moving forward, previousPage equals newPage - 1, so that view is cleared twice before
        // the new one is lit. Jumping back from page 3 to page 1 clears helpIds[3] and helpIds[0],
        // then lights helpIds[1].
        highlightPage(newPage)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val type = requireActivity().intent.getStringExtra("HelpMeUseType")?.let { HelpMeUseType.valueOf(it) } ?: HelpMeUseType.ERROR
        customizeHelp(type)
    }
    @Suppress("MoveLambdaOutsideParentheses")
    override fun onFinishFragment() {
        // Finishing the activity ends the help once leanback reports that the flow is finished.
        requireActivity().finish()
    }
    fun customizeHelp(type: HelpMeUseType): View {
        // The layout is inflated with no parent. onCreateContentView returns it; when called from
        // onAttach or getPageCount, it is only kept as content.
        val layout = requireActivity().layoutInflater.inflate(R.layout.activity_help_me_use, null)
        val helpLayout = layout.findViewById<ViewGroup>(R.id.help_me_use_layout)
        // The colours are reloaded on every run, before highlightPage(0) at the end needs them.
        transparent = ContextCompat.getColor(requireActivity(), com.talretec.R.color.trans)
        highlight = ContextCompat.getColor(requireActivity(), com.talretec.R.color.help_highlight_transparent)
        when (type) {
            HelpMeUseType.MEASURE -> {
                pageTitle = getString(com.talretec.R.string.measure)
                helpText = resources.getStringArray(R.array.help_me_use_measure_metas_strings)
                // Page 0 lights the whole help area, then the open repeat, key signature, time
                // signature and close repeat in turn.
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_measure_metas_open_repeat
                    , R.id.help_me_use_measure_metas_key_signature
                    , R.id.help_me_use_measure_metas_time_signature
                    , R.id.help_me_use_measure_metas_close_repeat
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_measure_metas, helpLayout)
                // A standalone Editor backs the four sample measure-meta views: open and close
                // repeats are set on its data first, then each view is bound to it.
                val editor = Editor(requireContext(), null)
                editor.data.measureMetaData.setOpenRepeat(requireContext(), 0, true)
                editor.data.measureMetaData.setCloseRepeat(requireContext(), 0, true)
                helpLayout.findViewById<RepeatMeasureView>(R.id.measure_meta_id_open_repeat).setData(editor, 0, 0)
                helpLayout.findViewById<RepeatMeasureView>(R.id.measure_meta_id_close_repeat).setData(editor, 0, 0)
                helpLayout.findViewById<KeySignatureView>(R.id.measure_meta_id_key_signature).setData(editor, 0, 0)
                helpLayout.findViewById<TimeSignatureView>(R.id.measure_meta_id_time_signature).setData(editor, 0, 0)
            }
            HelpMeUseType.EDIT_8VA -> {
                pageTitle = getString(com.talretec.R.string.action_settings)
                helpText = resources.getStringArray(R.array.help_me_use_8va_strings)
                // help_me_use_layout opens and closes the tour, so both the first and the last
                // page light the whole area.
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_8va_up
                    , R.id.help_me_use_8va_down
                    , R.id.help_me_use_layout
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_8va, helpLayout)
            }
            // No sample is inflated, so both pages highlight the whole, empty help area.
            HelpMeUseType.EDIT_CHROMATIC_SCALE -> {
                pageTitle = getString(com.talretec.R.string.news)
                helpText = arrayOf(getString(R.string.help_me_use_special_note_1)
                    , getString(R.string.help_me_use_special_note_2)
                )
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_layout
                )
            }
            HelpMeUseType.EDIT_DYNAMIC -> {
                pageTitle = getString(com.talretec.R.string.dynamic)
                helpText = resources.getStringArray(R.array.help_me_use_dynamic_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_dynamic_buttons
                    , R.id.help_me_use_dynamic_seekbar
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_dynamic, helpLayout)
            }
            HelpMeUseType.EDIT_NOTE_LENGTH -> {
                pageTitle = getString(com.talretec.R.string.edit_note)
                helpText = resources.getStringArray(R.array.help_me_use_edit_note_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_edit_note_staff
                    , R.id.help_me_use_edit_note_articulation
                    , R.id.help_me_use_edit_note_length
                    , R.id.up_note
                    , R.id.down_note
                    , R.id.help_me_use_edit_note_right
                    , R.id.help_me_use_edit_note_left
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_edit_note, helpLayout)
                // The sample measure gets empty values, like the triplet measures below.
                helpLayout.findViewById<MeasureView>(R.id.help_me_use_measure_view).setEmptyValues()

            }
            HelpMeUseType.EDIT_REST -> {
                pageTitle = getString(com.talretec.R.string.edit_note)
                helpText = resources.getStringArray(R.array.help_me_use_edit_rest_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_edit_rest_buttons
                    , R.id.help_me_use_edit_rest_continue
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_edit_rest, helpLayout)
            }
            HelpMeUseType.EDIT_TRIPLET -> {
                pageTitle = getString(com.talretec.R.string.triplet)
                helpText = arrayOf(getString(R.string.help_me_use_edit_triplet_1)
                    , getString(R.string.help_me_use_edit_triplet_2)
                    , getString(R.string.help_me_use_edit_triplet_3))
                helpIds= intArrayOf(
                    R.id.help_me_use_layout
                    , com.talretec.R.id.dialog_edit_triplet_clickable_2
                    , com.talretec.R.id.dialog_edit_triplet_clickable_2
                )
                requireActivity().layoutInflater.inflate(com.talretec.R.layout.dialog_edit_triplet_note, helpLayout)
                // The dialog's measures are filled by EditTripletNote; the sample gets empty ones,
                // without which they cannot be measured.
                for (id in intArrayOf(com.talretec.R.id.dialog_edit_triplet_note_1, com.talretec.R.id.dialog_edit_triplet_note_2, com.talretec.R.id.dialog_edit_triplet_note_3))
                    helpLayout.findViewById<MeasureView>(id).setEmptyValues()
            }
            HelpMeUseType.EDIT_NOTE_CLEF -> {
                pageTitle = getString(com.talretec.R.string.cleff)
                helpText = resources.getStringArray(R.array.help_me_use_edit_cleff_strings)
                // This is the only branch whose first id is not help_me_use_layout: page 0 and
                // highlightPage's fallback light the view with id root, which has to be found in
                // content.
                helpIds = intArrayOf(R.id.root
                    , R.id.g
                    , R.id.f
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_edit_cleff, helpLayout)
            }
            HelpMeUseType.MENU_TRIPLET -> {
                pageTitle = getString(com.talretec.R.string.triplet)
                helpText = resources.getStringArray(R.array.help_me_use_triplet_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_triplet_buttons
                    , R.id.help_me_use_layout
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_triplet, helpLayout)
            }
            // This is also the fallback that getPageCount loads when a type yields no ids.
            HelpMeUseType.EDIT_INSTRUMENT -> {
                pageTitle = getString(com.talretec.R.string.instruments)
                helpText = resources.getStringArray(R.array.help_me_use_edit_instrument_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_edit_instrument_instrument
                    , R.id.help_me_use_edit_instrument_cleff
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_edit_instrument, helpLayout)
            }
            HelpMeUseType.EDIT_LYRICS -> {
                pageTitle = getString(com.talretec.R.string.lyrics_dialog_title)
                helpText = arrayOf(getString(R.string.help_me_use_lyrics_1)
                    , getString(R.string.help_me_use_lyrics_2)
                    , getString(R.string.help_me_use_lyrics_3)
                    , getString(R.string.help_me_use_lyrics_4))
                // Pages 1 and 2 share the lyrics text field, so it stays lit while both of their
                // descriptions are shown.
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , com.talretec.R.id.dialog_edit_lyrics_text
                    , com.talretec.R.id.dialog_edit_lyrics_text
                    , R.id.help_me_use_layout
                )
                requireActivity().layoutInflater.inflate(com.talretec.R.layout.dialog_edit_lyrics, helpLayout)
            }
            HelpMeUseType.EDIT_PAGE_SETTINGS -> {
                pageTitle = getString(com.talretec.R.string.action_settings)
                helpText = resources.getStringArray(R.array.help_me_use_settings_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_settings_title
                    , R.id.help_me_use_settings_tempo
                    , R.id.help_me_use_settings_composer
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_settings, helpLayout)
            }
            HelpMeUseType.EDIT_SOUND_FONT -> {
                pageTitle = getString(com.talretec.R.string.instruments)
                helpText = arrayOf(getString(R.string.help_me_use_choose_soundfont1)
                    , getString(R.string.help_me_use_choose_soundfont2)
                    , getString(R.string.help_me_use_choose_soundfont3))
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.sample_button
                    , R.id.new_button
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_pick_sound_font, helpLayout)
            }
            HelpMeUseType.MENU_REPEAT -> {
                pageTitle = getString(com.talretec.R.string.repeat)
                helpText = resources.getStringArray(R.array.help_me_use_repeat_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_repeat_open
                    , R.id.help_me_use_repeat_close
                    , R.id.help_me_use_repeat_delete_open
                    , R.id.help_me_use_repeat_delete_close
                    , R.id.help_me_use_layout
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_repeat, helpLayout)
            }
            HelpMeUseType.MENU_FILE -> {
                pageTitle = getString(R.string.complaints)
                helpText = resources.getStringArray(R.array.help_me_use_complaints_strings)
                helpIds = intArrayOf(R.id.help_me_use_layout
                    , R.id.help_me_use_complaints_text
                    , R.id.help_me_use_complaints_send_song
                    , R.id.help_me_use_complaints_send_image
                    , R.id.help_me_use_complaints_tutorial
                    , R.id.help_me_use_complaints_continue
                    , R.id.help_me_use_complaints_cancel
                )
                requireActivity().layoutInflater.inflate(R.layout.help_me_use_complaints, helpLayout)
            }
            else -> {
                // Unknown types are reported and close the activity. One blank page over the
                // empty help area keeps the pager consistent while it closes.
                CrashReporter.reporter?.sendDefaultErrorReport("could not find help me use dialog", "type:$type")
                requireActivity().finish()
                helpText = arrayOf("")
                helpIds = intArrayOf(R.id.help_me_use_layout)
            }
        }
        // content has to be set before highlightPage(0), which looks up the highlighted view in
        // it.
        content = layout
        highlightPage(0)
        // Listeners are cleared down the whole sample tree, so tapping the sample views runs none
        // of their click handlers.
        removeOnClickListeners(helpLayout)
        return layout
    }
    /**
     * Works depth-first: clears the group's own listener, then each child's, recursing into every
     * child that is itself a ViewGroup.
     */
    fun removeOnClickListeners(helpLayout: ViewGroup) {
        helpLayout.setOnClickListener(null)
        for(i in 0 until helpLayout.childCount){
            val child = helpLayout.getChildAt(i)
            child.setOnClickListener(null)
            if(child is ViewGroup) {
                removeOnClickListeners(child)
            }
        }
    }
}
