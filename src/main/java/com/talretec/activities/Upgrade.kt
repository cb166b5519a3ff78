/*
 * Shows the upgrade offer and displays the price reported by InAppBilling. It starts a purchase
 * through buy, or plays a rewarded video ad from a bound service through videoAd. Opening the
 * screen logs an analytics event tagged with the referer.
 */
package com.talretec.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talretec.activities.upgrade.InAppBilling
import com.talretec.installed.R
import gartaBex.GartaBex
import googleads.RewardedVideoService_Int
import jaldaTia.ModuleLoader

class Upgrade:AppCompatActivity(R.layout.activity_upgrade_app) {
	/**
	 * Takes the "referer" extra first, then the q parameter of the data URI, then "unknown"; the
	 * middle case can be null when q is absent.
	 */
	private val referer by lazy{
		if(intent.getStringExtra("referer")!= null) intent.getStringExtra("referer")!!
		else if(intent.data != null) intent.data!!.getQueryParameter("q")
		else "unknown"
	}
	private val iab by lazy{InAppBilling(this)}
	private val price by lazy{findViewById<TextView>(R.id.upgrade_price)}
	private val rewardedAdsService by lazy{
		ModuleLoader.BaseServceConnection<RewardedVideoService_Int>().also{
			bindService(Intent().setClassName("com.talretec","googleads.video.RewardedVideoLoaderService"),it,Context.BIND_AUTO_CREATE)
		}
	}
	fun buy(v:View){iab.purchase()}
	override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Request code 32 closes the screen whatever the result code; other codes are ignored.
		if(requestCode == 32) finish()
	}
	override fun onCreate(savedInstanceState:Bundle?) {
		super.onCreate(savedInstanceState)
		if(!GartaBex.upgraded){
			// touching the lazy connection binds the rewarded video service early
			rewardedAdsService.service
		}
		// Each price value is written into the upgrade_price text view.
		iab.price.observe(this,{price.text = it})
		GartaBex.implementation
			?.LogAnalyticsEvent("Upgrade_open_Activity", arrayOf("referer"), arrayOf(referer?:""))
	}
	fun videoAd(v:View){
		// Does nothing until the service connection has a value; once the ad finishes, its
		// callback closes the screen.
		rewardedAdsService.service.value?.showAd(this){finish()}
	}
}
