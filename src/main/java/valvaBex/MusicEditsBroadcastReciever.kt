/*
 * Lets subclasses react to in-app edit broadcasts. Constructing one registers it for a fixed
 * action. When the context wraps a ComponentActivity, registration is also tied to that activity's
 * pause and resume. onReceive reads the type, track and index extras and calls the matching
 * abstract handler, and makeIntent and sendMeasureEditedBroadcast build and send intents in that
 * shape.
 */
package valvaBex

import Analytics.CrashReporter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

abstract class MusicEditsBroadcastReciever(c:Context):BroadcastReceiver(){
    init{
        ContextCompat.registerReceiver(
            c,
            this,
            IntentFilter("com.talretec.ACTION_MusicEditsBroadcastReciever"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Unwraps ContextWrapper layers until a ComponentActivity is found; the loop ends on the
        // first non-wrapper base and leaves isActivity false.
        var context =c
        var isActivity = false
        while(context is ContextWrapper) {
            if(context is ComponentActivity){
                isActivity = true
                break
            }
            context = (context as ContextWrapper).baseContext
        }


        if(isActivity) {
                (context as ComponentActivity).lifecycle.addObserver(object :
                    DefaultLifecycleObserver {
                    // Starts true because the constructor has already registered, so the first
                    // onResume doesn't register twice.
                    var registered = true
                    override fun onResume(owner: LifecycleOwner) {
                        if (!registered) {
                            ContextCompat.registerReceiver(
                                c,
                                this@MusicEditsBroadcastReciever,
                                IntentFilter("com.talretec.ACTION_MusicEditsBroadcastReciever"),
                                ContextCompat.RECEIVER_NOT_EXPORTED
                            )
                            registered = true
                        }
                    }

                    // Unregisters on every pause and onResume re-registers, so this receiver gets
                    // no broadcasts while paused.
                    override fun onPause(owner: LifecycleOwner) {
                        c.unregisterReceiver(this@MusicEditsBroadcastReciever)
                        registered = false
                    }

                    override fun onStart(owner: LifecycleOwner) {}

                    override fun onStop(owner: LifecycleOwner) {}

                    override fun onCreate(owner: LifecycleOwner) {}

                    override fun onDestroy(owner: LifecycleOwner) {}
                })
        } else {
            // Without an activity the receiver stays registered with no lifecycle handling, and
            // the context class is reported.
            val ss = arrayOf(context.javaClass.canonicalName)
            CrashReporter.reporter?.sendDefaultErrorReport("activity not a AppCompatActivity", *ss)
        }
    }
    abstract fun onNoteAddedAction(track:Int,note:Int)
    abstract fun onNoteEditedAction(track:Int,note:Int)
    abstract fun onNoteDeletedAction(track:Int,note:Int)
    abstract fun onTrackAddedAction(track: Int,note:Int)
    abstract fun onTrackDeletedAction(track: Int,note:Int)
    abstract fun onMeasureEdited(measureIndex: Int)
    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras default to -1, and an unknown or missing type calls no handler.
        val track=intent.getIntExtra("track",-1);
        val note = intent.getIntExtra("index",-1);
        when(intent.getStringExtra("type")) {
            "com.talretec.ACTION_noteAdded"->{
                onNoteAddedAction(track,note);
            }
            "com.talretec.ACTION_noteDeleted"->{
                onNoteDeletedAction(track,note);
            }
            "com.talretec.ACTION_noteEdited"->{
                onNoteEditedAction(track,note);
            }
            "com.talretec.ACTION_trackAdded"->{
                onTrackAddedAction(track,note);
            }
            "com.talretec.ACTION_trackDeleted"->{

                onTrackDeletedAction(track,note);
            }
            "com.talretec.ACTION_measure_edited"->{
                // For measure edits the track extra carries the measure index, as
                // sendMeasureEditedBroadcast passes it in the track slot.
                onMeasureEdited(track);
            }
        }

    }
    companion object
    {
        // type may be null, in which case onReceive matches no branch.
        fun makeIntent( type:String?, track:Int, note:Int):Intent {
            val intent = Intent("com.talretec.ACTION_MusicEditsBroadcastReciever")
            intent.putExtra("type", type)
            intent.putExtra("index", note)
            intent.putExtra("track", track)

            // Frames from this class and its companion are skipped, so the log names the code that
            // asked for the broadcast.
            val stackTrace =   Exception().stackTrace
            // first caller outside this receiver class
            val caller = stackTrace.firstOrNull{

                 !it.className.contains("MusicEditsBroadcastReciever")}
            val ss = "Edit broadcast, action:${type}, from:$caller"
            CrashReporter.reporter?.log(ss)
            return intent
        }
        fun sendMeasureEditedBroadcast(c:Context,measureIndex:Int){
            var i =makeIntent("com.talretec.ACTION_measure_edited",measureIndex,-1)
            // Limits delivery to this app's package, matching the not-exported registration.
            i.setPackage(c.packageName)
            c.sendBroadcast(i)
        }

    }
}
