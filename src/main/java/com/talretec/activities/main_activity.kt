/*
 * Runs the main score-editing screen: a PageHolderView holds the song, a Keyboard bound to it
 * enters notes, and sliders and dialogs add special notes, articulations, octava markers and
 * measure settings to the same drawing data. Two playback paths read that data. The menu play
 * button trims the tracks, writes a MIDI file and plays it through a MediaPlayer, while the second
 * play button hands the data to a Player. The navigation drawer lists songs, edits the title and
 * opens settings, save, share and help. Shared global state in GartaBex (upgraded, seenTutorial,
 * NotescriptCache, playSongCount) is read and changed across these handlers. onPause releases both
 * players and saves the cache, and onResume rebuilds the drawer and reopens the cache when the
 * score is empty.
 */
package com.talretec.activities

import Analytics.CrashReporter

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import chrome.CustomTabsActivity

import com.google.android.material.navigation.NavigationView
import com.talretec.activities.mainActivity.DrawerAdapter
import com.talretec.installed.R
import com.talretec.services.audio.playback.PlaySong_new
import com.talretec.services.audio.playback.PlaySong_old
import com.talretec.views.Keyboard
import com.dorroRo.player.notate.Player
import com.norraNo.dialogs.MeasureMetaDialog
import com.norraNo.dialogs.createNote.CreateCleffNote
import com.norraNo.dialogs.createNote.CreateSpecialNote
import com.norraNo.dialogs.createNote.CreateTriplet
import com.norraNo.dialogs.editNote.EditDynamicNote
import com.norraNo.dialogs.songSettings
import com.norraNo.exportables.writers.Midi
import com.norraNo.horizontalListView.ImageListView
import com.norraNo.horizontalListView.NoteLengthsListView

import gartaBex.GartaBex

import jaldaTia.ModuleLoader

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

import valvaBex.note.DynamicNote
import valvaBex.note.OctavaNote
import valvaBex.note.RegularNote
import valvaBex.note.notesDrawer.PageHolderView

/**
 * The layout passed to the AppCompatActivity constructor is inflated during super.onCreate, so the
 * lazy view lookups below must not be touched before that call or findViewById finds nothing.
 */
open class main_activity : AppCompatActivity(R.layout.activity_main_activity_beta),NavigationView.OnNavigationItemSelectedListener {
    val keyBoard : Keyboard by lazy {
        findViewById(R.id.keyboard)
    }
    val paper: PageHolderView by lazy{
        findViewById(R.id.paper)
    }
    /**
     * Backs the first play menu item; its MediaPlayer is created on demand and released in
     * onPause.
     */
    val ps : PlaySong_old by lazy{
        PlaySong_old(this)
    }
    /**
     * Backs the second play menu item; its Player is built from the drawing data on first play and
     * dropped in onPause.
     */
    val ps_v2 : PlaySong_new by lazy {
        PlaySong_new(this)
    }
    val dl : DrawerLayout by lazy {
        findViewById(R.id.drawer_layout)
    }

    /**
     * The view must be a CheckBox or the cast throws; its checked state switches the keyboard's
     * typing mode.
     */
    fun checkChanged(v : View){
         keyBoard.isTyping = (v as CheckBox).isChecked
    }

    fun newSpecialNote(view: View) {
        // The dialog gets the paper before show so it can write the created note into this score.
        val note = CreateSpecialNote()
        note.phv = paper
        note.show(supportFragmentManager,"special")
    }


    @Keep
    fun octavaButtonClicked(v : View) {
        when(v.id) {
            R.id.octava_button_minus -> {
                //we need to determine what the previous octava was
                val ndb = paper.drawingData
                Log.i("octava button","shift cleff")
                //current track
                val track = ndb.cursorTrack
                //our starting position
                var i = ndb.cursorIndex
                // The index only decreases, so the loop ends at -1 when no earlier OctavaNote
                // exists. Example: cursor at 5 and an OctavaNote of type -5 at index 2 gives
                // indices 5, 4, 3, 2 and then adds OctavaNote(false, false).
                while(i < ndb.trackNotesSize() && i>=0){
                    //if the note is an ocatava note:
                    if(ndb.getNote(track, i).javaClass == OctavaNote::class.java){
                        if(ndb.getNote(track,i).type == -5){
                            Log.i("octava button", "open octava")
                            // Returning here means only the nearest octava marker decides; earlier
                            // ones are never looked at.
                            ndb.addNote(OctavaNote( false,false))
                            return
                        }else{
                            Log.i("octava button", "close octava")
                            ndb.addNote(OctavaNote(true,false))
                            return
                        }
                    }
                    i--
                }
                Log.i("octava button","first octava")
                // Reached only when no OctavaNote lies at or before the cursor.
                ndb.addNote(OctavaNote(true,false))
            }
            R.id.octava_button_plus -> {
                //we need to determine what the previous octava was
                val ndb = paper.drawingData
                Log.i("octava button","shift cleff")
                //current track
                val track = ndb.cursorTrack
                //our starting position
                var i = ndb.cursorIndex
                while(i < ndb.trackNotesSize() && i>=0){
                    //if the note is an ocatava note:
                    if(ndb.getNote(track, i).javaClass == OctavaNote::class.java){
                        if(ndb.getNote(track,i).type == -5){
                            Log.i("octava button", "open octava")
                            ndb.addNote(OctavaNote( false,true))
                            return
                        }else{
                            Log.i("octava button", "close octava")
                            ndb.addNote(OctavaNote(true,true))
                            return
                        }
                    }
                    i--
                }
                Log.i("octava button","first octava")
                ndb.addNote(OctavaNote(true,true))

            }
        }

    }


    private fun specialNoteClick(i:Int){
        // The typed array maps slider position i to a drawable resource id, falling back to 0, so
        // a position with no matching drawable does nothing.
        val type = resources.obtainTypedArray(R.array.special_note_images)
        when(type.getResourceId(i,0)){
            com.talretec.R.drawable.ic_music_dynamic_forte->{
                //create a dynamic note
                val frag = EditDynamicNote()
                // The dynamic note is added to the score before the dialog opens, so the dialog
                // edits a note already in place rather than creating one.
                val note = DynamicNote(80)
                paper.drawingData.addNote(note)
                frag.setPaper(paper.drawingData)
                frag.show(supportFragmentManager,"")
            }
            // Key signature, time signature and repeat all open the same measure dialog, which
            // works on paper.editor rather than on the drawing data.
            com.talretec.R.drawable.ic_music_key_signature,
            com.talretec.R.drawable.ic_music_time_signature,
            com.talretec.R.drawable.ic_repeat->{
                val changeMeasureDialog = MeasureMetaDialog()
                changeMeasureDialog.setPaper(paper.editor)
                changeMeasureDialog.show(supportFragmentManager,"")

            }
            com.talretec.R.drawable.trebel ->{
                CreateCleffNote().apply {
                    this.paper = this@main_activity.paper
                }.show(supportFragmentManager,"")
            }
            com.talretec.R.drawable.triplet->{
                CreateTriplet().apply {
                    this.paper = this@main_activity.paper
                }.show(supportFragmentManager,"")
            }


        }
    }
    private fun articulationNoteClick(i : Int){
        val type = resources.obtainTypedArray(com.talretec.R.array.note_articulation_images)
        // Starts as none, so a slider item whose drawable matches no case clears the articulation.
        var articulation =  RegularNote.Articulation.none
        when(type.getResourceId(i,0)){
            com.talretec.R.drawable.accent -> { articulation =  RegularNote.Articulation.accent }
            com.talretec.R.drawable.fermatta -> { articulation =  RegularNote.Articulation.fermatta }
            com.talretec.R.drawable.leggato -> { articulation =  RegularNote.Articulation.legatto }
            com.talretec.R.drawable.roof_top -> { articulation =  RegularNote.Articulation.rooftop }
            com.talretec.R.drawable.staccato -> { articulation =  RegularNote.Articulation.stacatto }
        }

        // Stored on the keyboard rather than on any existing note, so it affects the notes the
        // keyboard enters afterwards.
        keyBoard.cursorDefaultArticulation = articulation
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar : Toolbar= findViewById(R.id.my_toolbar)
        delegate.setSupportActionBar(toolbar)
        // The keyboard is bound to the paper first so the sliders set up below drive a keyboard
        // that already has a score.
        keyBoard.setPaper(paper)

        //find the special notes list
        var NoteSlider : ImageListView? = findViewById(R.id.special_note_slider_horiz)
        if(NoteSlider == null)
            NoteSlider = findViewById(R.id.special_note_slider_vert)
        NoteSlider?.itemClick = this::specialNoteClick

        val articulationSlider : ImageListView? = findViewById(R.id.articulation_slider)
        articulationSlider?.itemClick = this::articulationNoteClick



        //now we find the length slider
        findViewById<NoteLengthsListView?>(R.id.length_slider)?.Initialize(paper){keyBoard.notetype=it}

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
       menuInflater.inflate(R.menu.main, menu)
        // The play icons reflect the players' state only when the menu is built, so the menu must
        // be rebuilt for a toggle to show.
        val menuItem = menu.findItem(R.id.main_menu_play)
        //set the icon of the item
        if(ps.isPlaying) menuItem.setIcon(R.drawable.ic_action_pause)
        else menuItem.setIcon(com.talretec.R.drawable.ic_menu_play)

        val menuItem2 = menu.findItem(R.id.main_menu_play_2)
        // The second play item is fetched with a safe call, so a menu without it still builds.
        menuItem2?.setIcon(if(ps_v2.isPlaying) R.drawable.ic_action_pause else R.drawable.ic_menu_play_plus)
        return true
    }
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Drawers close before any action so a dialog or new screen does not open under an open
        // drawer.
        dl.closeDrawers()
        when(item.itemId){
            R.id.click_option_upgrade->{
                val i = Intent(this,Upgrade::class.java)
                // The referer extra tells the upgrade screen that it was opened from this menu.
                i.putExtra("referer","main_activuty_menu_button")
                startActivity(i)

            }
            R.id.click_action_settings->{
                // The song is saved before the settings dialog opens, so the dialog starts from
                // the stored state.
                paper.save.save()
                val sett = songSettings()
                sett.paper = paper
                sett.show(this.supportFragmentManager, "tag")
            }
            R.id.news->{
                // Clears the cached script, so the Save dialog starts a new song. The title stays
                // until then: the dialog saves the current song under it.
                GartaBex.NotescriptCache = null
                val save = com.norraNo.dialogs.Save()
                save.paper = paper
                save.show(supportFragmentManager,"save")
            }
            R.id.click_action_complaints->{
                CustomTabsActivity.openInCustomTab(this, Uri.parse("https://notation-help.example/help.html")
                    ,Intent(Intent.ACTION_VIEW, Uri.parse("https://notation-help.example/help.html")))
            }
            R.id.share->{
                // The cache and GartaBex state are written before the NotescriptCache check, so
                // the export sees the current song; if the cache is still null, only an error
                // report is sent.
                paper.save.saveCache()
                GartaBex.implementation?.saveState(this)
                if(GartaBex.NotescriptCache == null) {
                    CrashReporter.reporter?.sendDefaultErrorReport("notescript cache null")
                }else{
                    ModuleLoader.exportSong(this)
                }
            }
            else-> {
                // Returning false reports the item as unhandled after the unknown id is reported.
                CrashReporter.reporter?.sendDefaultErrorReport("unable to resolve ID","on navigation item selected:"+item.itemId)
                return false
            }
        }
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //query the cache
        paper.openCache()
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(paper == null) return false

        return when (item.itemId) {
            android.R.id.home -> {
                // The home button, shown by setDisplayHomeAsUpEnabled in onResume, opens the
                // navigation drawer instead of going up.
                dl.openDrawer(GravityCompat.START, true)
                true
            }
            R.id.main_menu_play->{
                //play the sound:
                if(ps.isPlaying){
                    // A second tap while playing pauses; none of the MIDI rebuilding below runs.
                    ps.pause()
                }else{
                    val tempo = paper.drawingData.key.tempo
                    //make sure they arn't upgraded
                    if(!GartaBex.upgraded) ps.intersticial.service.value?.loadIntersticial()
                    // The MediaPlayer is created lazily because onPause releases it and sets it to
                    // null.
                    if(ps.mp == null) ps.mp = MediaPlayer()
                    if(ps.exists) ps.cutMusic(this)
                    GartaBex.playSongCount++
                    //create a midi file
                    val dir = File(getExternalFilesDir(null),"Export")
                    dir.mkdirs()
                    val f = File(dir,"tempfile.mid")
                    f.delete()
                    //we need to make sure that there aren't any end note flags
                    val ndb = paper.drawingData
                    var i = 0
                    while(i < ndb.tracksSize()){
                        // Trailing notes of type -1 are removed from the end of each track until
                        // the track is down to two notes. Example: [a, b, -1, -1] loses index 3
                        // and then index 2, leaving [a, b], while [a, -1] is kept as it is.
                        while(ndb.trackNotesSize(i) > 0
                            && ndb.getNote(i,ndb.trackNotesSize(i)-1).type == -1) {
                            val trackNotesSize = ndb.trackNotesSize(i)
                            ndb.getTrackPage(i).startNote
                            if(trackNotesSize <= 2) break
                            ndb.removeNote(i, ndb.trackNotesSize(i)-1)
                        }
                        //drop empty tracks, but always keep one
                        if(ndb.trackNotesSize(i) == 0){
                            if(ndb.tracksSize() == 1) break
                            ndb.deleteTrack(i)
                            i--
                        }
                        i++
                    }
                    // A score left with one empty track has nothing to play, so no MIDI file is
                    // written.
                    if(paper.drawingData.tracksSize() == 1 && paper.drawingData.trackNotesSize(0) == 0) return true
                    Midi(tempo, 4, f, paper)
                    try{
                        val stream = FileInputStream(f)
                        // The player reads through the file descriptor, so the stream is closed
                        // only after setDataSource has taken it.
                        ps.mp!!.setDataSource(stream.fd)
                        stream.close()
                        ps.mp!!.setOnPreparedListener(ps)
                        ps.mp!!.setOnCompletionListener(ps)
                        // prepare is synchronous, so start runs only once the player is ready.
                        ps.mp!!.prepare()
                        ps.mp!!.start()
                    }catch (e : Exception){
                        // On failure, each track's distinct note types and its saved text go to
                        // the crash log before the report, so the report shows what score produced
                        // the broken file.
                        for(t in 0 until paper.drawingData.tracksSize()){
                            val types = ArrayList<Int>()
                            for(n in 0 until paper.drawingData.trackNotesSize(t)){
                                val type = paper.drawingData.getNote(t,n).type
                                if(!types.contains(type)) types.add(type)
                            }
                            CrashReporter.reporter?.log("track[$t] types=$types")
                            CrashReporter.reporter?.log("track[$t]:"+paper.drawingData.saveTrack(t))
                        }
                        CrashReporter.reporter?.sendDefaultErrorReport(e,"file:$f","file exists:"+f.exists())
                    }
                }
                true
            }
            R.id.main_menu_play_2->{
                //play the sound:
                if(ps_v2.isPlaying){
                    //if it's playing, we want to stop the song
                    ps_v2.pause()
                }else{
                    val tempo = paper.drawingData.key.tempo
                    // A Player that is still playing here did not finish as expected; it is
                    // reported with its state and stopped before the new play.
                    if(ps_v2.mp != null && ps_v2.mp.isPlaying){
                        CrashReporter.reporter?.sendDefaultErrorReport("mp not finished","playing:"+ps_v2.mp.isPlaying,"running:"+ps_v2.mp.pbr.running)
                        ps_v2.mp.stop()
                    }
                    if(ps_v2.exists) ps_v2.cutMusic()
                    GartaBex.playSongCount++
                    //we need to make sure that there aren't any end note flags
                    val ndb = paper.drawingData
                    for(i in 0 until ndb.tracksSize()){
                        // Same trailing -1 trim as the first player, but it stops at one note, and
                        // empty tracks are not deleted.
                        while(ndb.trackNotesSize(i) > 0
                            && ndb.getNote(i,ndb.trackNotesSize(i)-1).type == -1) {
                            val trackNotesSize = ndb.trackNotesSize(i)
                            ndb.getTrackPage(i).startNote
                            if(trackNotesSize <= 1) break
                            ndb.removeNote(i, ndb.trackNotesSize(i)-1)
                        }
                    }
                    try {
                        // The Player is built once from the current drawing data, and a failure is
                        // only reported, so the calls below can then fail and be reported too.
                        if (ps_v2.mp == null) ps_v2.mp = Player(this,paper.drawingData)
                    }catch (e:Exception){CrashReporter.reporter?.sendDefaultErrorReport(e)}
                    try{
                        val f = File(cacheDir,"tempfile.mid")
                        // tempfile.mid in the cache directory is made readable by all before it is
                        // passed to the Player as a file Uri.
                        f.setReadable(true,false)
                        ps_v2.mp.setDataSource(Uri.fromFile(f))
                            ps_v2.mp.onPreparedListener = ps_v2
                            ps_v2.mp.onCompletionListener = ps_v2
                            // onPrepared is called directly on the listener instead of waiting for
                            // a prepare callback, so playback starts right after the source is
                            // set.
                            ps_v2.onPrepared(ps_v2.mp)
                    }catch(e : IllegalArgumentException){
                        CrashReporter.reporter?.sendDefaultErrorReport(e)
                    }catch(e : SecurityException){
                        CrashReporter.reporter?.sendDefaultErrorReport(e)
                    }catch(e : IllegalStateException){
                        CrashReporter.reporter?.sendDefaultErrorReport(e)
                    }catch (e : Exception){
                        CrashReporter.reporter?.sendDefaultErrorReport(e)
                    }
                }
                true
            }
            else -> false
        }
    }
    override fun onPause() {
        super.onPause()
        //stop the mediaplayer
        ps.apply {
            // The first player is stopped, released and set to null, so the next play builds a new
            // MediaPlayer.
            if(mp!=null) {
                if(mp!!.isPlaying)mp!!.stop()
                mp!!.release()
                mp = null
            }
        }
        ps_v2.apply {
            // Setting mp to null makes the next play build a new Player from the current score.
            if(mp!=null) {
                if(mp.isPlaying)mp.stop()
                mp.stop()
                mp = null
            }
        }
        keyBoard.apply{
            // The keyboard's aw object is destroyed and cleared on pause and again on resume.
            aw?.destroy()
            aw = null
        }
        //save the cache
        paper.save.saveCache()
    }
    override fun onResume() {
        val t = System.currentTimeMillis()
        super.onResume()
        //show the tutorial and onboarding activity
        keyBoard.apply{
            aw?.destroy()
            aw = null
        }
        // The flag is set before launching, so onboarding opens only once even if the user leaves
        // it at once.
        if(!GartaBex.seenTutorial){
            GartaBex.seenTutorial = true
            val i = Intent().setClassName("com.talretec","com.talretec.onboarding.onboardingActivities.Onboarding")
            ModuleLoader.launchActivity(this,"onboarding",i)
        }
        if(GartaBex.upgraded){
            // Upgraded users lose the upgrade entry from the drawer menu.
            findViewById<NavigationView>(R.id.navigation).menu.removeItem(R.id.click_option_upgrade)
        }


        //displays the name of the song AND overrides the drawer
        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        findViewById<ListView>(R.id.drawer_list_view).apply {
            adapter = DrawerAdapter(this@main_activity,com.talretec.R.layout.dialog_edit_regular_note_spinner_adapter_empty_image_view,com.talretec.R.id.emptytextview,paper,this@main_activity.findViewById(R.id.drawer_layout))
            requestLayout()
        }
        findViewById<EditText>(R.id.title_song_edit_text).setOnEditorActionListener{ v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                // Periods are stripped from titles, e.g. "My.Song" becomes "MySong", then the song
                // is saved and the drawer list refreshed.
                val title = v.text.toString().replace(".", "")
                paper.setSongTitle(title)
                paper.save.save()
                val listview = findViewById<ListView>(R.id.drawer_list_view)
                val adapter = listview?.adapter as DrawerAdapter
                adapter.setArray(paper.getContext())
                // Hiding the soft keyboard and clearing focus ends editing once the title is
                // saved.
                val immanager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                immanager.hideSoftInputFromWindow(v.windowToken, 0)
                v.clearFocus()
                return@setOnEditorActionListener true
            }
            false
        }
        dl.apply{
            addDrawerListener(object : DrawerLayout.DrawerListener{
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

                override fun onDrawerOpened(drawerView: View) {
                    findViewById<EditText>(R.id.title_song_edit_text).apply {
                        requestFocus()
                        // Opening the drawer loads the current saved title into the field and
                        // focuses it.
                        setText(paper.save.songTitle)
                    }
                }

                override fun onDrawerClosed(drawerView: View) {
                    findViewById<EditText>(R.id.title_song_edit_text).apply {
                        val name = text.toString().replace(".","")

                        // Closing the drawer applies the edited title only when it is not blank
                        // after periods are stripped; it is not saved here.
                        if(name.isNotEmpty())paper.setSongTitle(name)
                        else Toast.makeText(applicationContext,name,Toast.LENGTH_SHORT).show()
                    }

                }

                override fun onDrawerStateChanged(newState: Int) {}

            })
        }
        // The up arrow is enabled so the home button appears; onOptionsItemSelected turns it into
        // the drawer toggle.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        //if the paper has no tracks, open the cache
    if(paper.drawingData == null || paper.drawingData.tracks==null|| paper.drawingData.trackNotesSize(0) == 0) {
        paper.openCache()
    }


    }

    /**
     * Takes a View so it can serve as a click handler for the drawer's settings buttons; every
     * branch, including an unknown id, ends by closing the drawers.
     */
    fun settingsMenuItemClick(v : View){
        when(v.id){
            R.id.click_action_complaints->{
                CustomTabsActivity.openInCustomTab(this, Uri.parse("https://notation-help.example/help.html")
                    ,Intent(Intent.ACTION_VIEW, Uri.parse("https://notation-help.example/help.html")))
            }
            R.id.click_action_save->{
                val et = findViewById<EditText>(R.id.title_song_edit_text)
                val txt = et.text.toString()
                // A blank title is ignored; otherwise it is set with periods removed before the
                // cache is saved.
                if(txt != null && txt.isNotEmpty()) paper.setSongTitle(txt.replace(".",""))
                paper.save.saveCache()
                val listview = findViewById<ListView>(R.id.drawer_list_view)
                val adapter = listview?.adapter as DrawerAdapter
                // The drawer list is rebuilt so the saved song shows up under its new title.
                adapter.setArray(this)
            }
            R.id.click_action_settings->{
                paper.save.save()
                val sett = songSettings()
                sett.paper = paper
                sett.show(this.supportFragmentManager, "tag")
            }
            else->{
                CrashReporter.reporter?.sendDefaultErrorReport("unable to find action for this button","button Id:"+v.id)
            }
        }

        dl.closeDrawers()
    }
}
