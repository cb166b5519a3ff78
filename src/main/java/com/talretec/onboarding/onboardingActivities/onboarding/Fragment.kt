/*
 * Drives a Leanback onboarding flow with one page for each entry in descriptions, and every page
 * shares the same title. The content view is inflated once in onCreateContentView and stored in
 * contentView. The three illustration views are looked up lazily from it, so they must not be read
 * before that call. onPageChanged swaps images and tints for each page, and finishing the flow
 * closes the host activity.
 */
package com.talretec.onboarding.onboardingActivities.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.app.OnboardingSupportFragment

import com.talretec.onboarding.R

/**
 * Onboarding screen that walks through the help pages, swapping and tinting the
 * phone illustrations in the content view as the page changes.
 */
class Fragment : OnboardingSupportFragment() {
    lateinit var contentView:View
    /**
     * Each lazy lookup caches its first result, so if the content view is inflated again these
     * still refer to the views of the first inflation.
     */
    val paper by lazy{contentView.findViewById<ImageView>(R.id.paper_phone_view)}
    val keyboard by lazy{contentView.findViewById<ImageView>(R.id.keyboard_phone_view)}
    val action by lazy{contentView.findViewById<ImageView>(R.id.action_bar_phone_view)}
    val pageTitle = R.string.welcome
    val descriptions =
        intArrayOf(R.string.onboarding_text_1, R.string.onboarding_text_2, R.string.onboarding_text_3)
    // Semi-transparent black tint for illustrations that are not highlighted
    val gray = 0xAA000000.toInt()
    // Fully transparent tint, which leaves the illustration unchanged
    val clear = 0x00FFFFFF

    /**
     * Three descriptions give pages 0 to 2, which are exactly the cases onPageChanged handles.
     */
    override fun getPageCount(): Int {
        return descriptions.size
    }

    override fun getPageTitle(pageIndex: Int): CharSequence {
        return getString(pageTitle)
    }

    override fun getPageDescription(pageIndex: Int): CharSequence {
        return getString(descriptions[pageIndex])
    }

    override fun onCreateBackgroundView(inflater: LayoutInflater, container: ViewGroup): View? {
        return null
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        contentView = inflater.inflate(
            R.layout.activity_onboarding_fragment_contentview,
            container,
            false
        )
        return contentView
    }

    override fun onCreateForegroundView(inflater: LayoutInflater, container: ViewGroup): View? {
        return null
    }

    /**
     * Finishing the host activity is what ends onboarding, since no other navigation happens here.
     */
    override fun onFinishFragment() {
        requireActivity().finish()
    }


    override fun onPageChanged(newPage: Int, previousPage: Int) {
        when (newPage) {
            0 -> {
                // Page 0 removes every tint but sets no image resources, so images swapped in on
                // pages 1 or 2 remain after going back.
                paper.setColorFilter(clear)
                keyboard.setColorFilter(clear)
                action.setColorFilter(clear)
            }
            1 -> {
                paper.setImageResource(R.drawable.help_menu_share)
                action.setImageResource(R.drawable.help_actionbar_menu)
                // The keyboard is dimmed so the swapped paper and action bar images stand out.
                keyboard.setColorFilter(gray)

            }
            2 -> {
                paper.setImageResource(R.drawable.help_tutorial_button)
                action.setImageResource(R.drawable.help_actionbar_menu)
                keyboard.setColorFilter(gray)

            }
        }


    }
}
