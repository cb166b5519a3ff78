package com.ralrovel.writers

import android.content.Context
import android.net.Uri

import com.norraNo.beta.SheetMusicView

import gartaBex.GartaBex

import java.io.File
import java.net.URL
import java.util.UUID

/**
 * The song to share as a link: the current song (GartaBex.NotescriptCache) opened in a sheet view
 * of its own, its title, and the address its MusicXML is uploaded to with a PUT. Uploads go under
 * /userUploads/ of the song host, whose addresses SplashScreen opens in the song preview. It builds
 * a view, so it is made on the main thread.
 */
class UploadSongLink(val c: Context) {
	val sheetMusicView: SheetMusicView = SheetMusicView(c, null).apply {
		save.openZip(File(GartaBex.NotescriptCache!!))
	}
	val songTitle: String = sheetMusicView.save.songTitle ?: ""
	val fileUrl: URL = URL(
		Uri.Builder().scheme("https").authority("songs.example")
			.appendPath("userUploads")
			.appendPath(UUID.randomUUID().toString())
			.appendPath("$songTitle.xml")
			.build().toString()
	)
}
