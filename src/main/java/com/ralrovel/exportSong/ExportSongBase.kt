/*
 * Builds an export file from the cached song and hands it to another app. On creation it opens the
 * song into a sheet-music view and runs the subclass's getFile on the IO dispatcher. It then turns
 * the file into a FileProvider URI, reporting the error and using a plain file URI if that fails.
 * Next it starts the upgrade screen, a share chooser or a view chooser, and finishes. Subclasses
 * supply mimeType, getFile and isSendIntent.
 */
package com.ralrovel.exportSong

import Analytics.CrashReporter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.google.android.play.core.splitcompat.SplitCompat
import com.norraNo.beta.SheetMusicView

import gartaBex.GartaBex

import jaldaTia.ModuleLoader

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class ExportSongBase : AppCompatActivity()
	{
	val sheetMusic by lazy {
		SheetMusicView(this, null).apply { this.save.openZip(songFile) }
	}
	val songFile by lazy {
		// Throws on first access if NotescriptCache is null.
		File(GartaBex.NotescriptCache!!)
	}
	abstract val mimeType: String
	abstract suspend fun getFile(): File
	abstract val isSendIntent: Boolean
	val songTitle by lazy { songFile.nameWithoutExtension }

	override fun attachBaseContext(newBase: Context?)
		{
		super.attachBaseContext(newBase)
		SplitCompat.installActivity(this)
		}

	override fun onCreate(savedInstanceState: Bundle?)
		{
		super.onCreate(savedInstanceState)
		// Reading sheetMusic here builds the lazy view on the main thread, before getFile can use
		// it from IO.
		GlobalScope.launch(Dispatchers.Main) {val view = sheetMusic
			val file = async(Dispatchers.IO) {
				getFile()
			}.await()
			val fileUri = try
			{
				FileProvider.getUriForFile(this@ExportSongBase, "com.talretec.fileprovider", file)
			} catch(e: Exception)
			{
				CrashReporter.reporter?.sendDefaultErrorReport(e, "export type music", "file:" + file, "external files directory:" + getExternalFilesDir(null), "file exists:" + file.exists())
				Uri.fromFile(file)
			}
			// When not upgraded, the file is still generated but only the upgrade activity opens.
			if (!GartaBex.upgraded) ModuleLoader.launchActivity(this@ExportSongBase, "installed", Intent().setClassName("com.talretec", "com.talretec.activities.Upgrade"))
			else if (isSendIntent) sendFile(fileUri, mimeType)
			else viewFile(fileUri, mimeType)
			finish()
			}
		}

	private fun viewFile(uri: Uri, mime: String)
		{
		try
			{
			val intent = Intent(Intent.ACTION_VIEW)
			intent.setDataAndType(uri, mime)
			intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
			startActivity(Intent.createChooser(intent, "View: $songTitle"))
			} catch(e: Exception)
			{
			// If the view chooser cannot start, the file is offered for sharing instead.
			sendFile(uri, mime)
			}
		}

	fun sendFile(uri: Uri, mime: String)
		{
		val intent = Intent(Intent.ACTION_SEND)
		intent.setDataAndType(uri, mime)
		intent.putExtra(Intent.EXTRA_STREAM, uri)
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		startActivity(Intent.createChooser(intent, "Share: $songTitle"))
		}
	}
