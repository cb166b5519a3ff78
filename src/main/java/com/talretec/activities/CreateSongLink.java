/*
 * Lets a user sign in and upload the current song. onCreate sets up Google sign-in, and onStart
 * shows the upload button when a Firebase user or Google account already exists. onStart also
 * prefills the title from AppState.currentSongPath. The sign-in button runs Google sign-in and
 * then exchanges the account for a Firebase credential. Signed-in state lives in firebaseUser and
 * googleAccount, and showSignedInView copies idToken, photoUri and accountLink from googleAccount.
 * uploadSong passes those, with the title and description, to SongUploadTask once a Google account
 * exists and the disclosure box is ticked.
 */
package com.talretec.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.talretec.R;
import com.talretec.activities.upload.SongUploadTask;

import app.core.state.AppState;

import java.io.File;

public class CreateSongLink extends Activity implements OnClickListener 
{
	private File songFile;
	private FirebaseAuth firebaseAuth;
	private FirebaseUser firebaseUser;
	private GoogleSignInAccount googleAccount;
	private String projectId = "YOUR_PROJECT_ID";
	private GoogleSignInClient googleSignInClient;
	/**
	 * idToken, photoUri and accountLink are written only by updateUserInfo, and only while
	 * googleAccount is non-null.
	 */
	private String idToken;
	private String accountLink;
	private Uri photoUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_song_link);
        AppState.initialize(this);
        
        // onClick handles this button; no other view is routed there.
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);

        firebaseAuth = FirebaseAuth.getInstance();
        
        GoogleSignInOptions.Builder gsioBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.s);
        gsioBuilder.a(projectId);
        gsioBuilder.b();
        gsioBuilder.c();
        GoogleSignInOptions gso = gsioBuilder.a();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
	}
	
	/**
	 * AppState.currentSongPath must be set before this runs, since new File throws
	 * NullPointerException on a null path.
	 */
	@Override
	protected void onStart() 
	{
        super.onStart();
        firebaseUser = firebaseAuth.a();
        if(firebaseUser != null)
        {
        	googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        	showSignedInView();
        }
        else
        {
	        // Check for existing Google Sign In account, if the user is already signed in
	        // the GoogleSignInAccount will be non-null.
	        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
	        if(googleAccount != null)
	        	showSignedInView();
        }
        // The title field is prefilled with the file name up to its first dot, so "Waltz.v2.xml"
        // gives "Waltz"; a name with no dot is kept whole.
        songFile = new File(AppState.currentSongPath);
        String songName = songFile.getName();
        ((EditText) findViewById(R.id.song_title)).setText
        	(songName.indexOf(".") < 0 ? songName : songName.substring(0, songName.indexOf(".")));
    }
	
	/**
	 * gets the user information and saves it in global variables
	 */
	private void updateUserInfo()
	{
        FirebaseUser user = FirebaseAuth.getInstance().a();
        if(user != null)
        {
        	String name = user.k();
        	String email = user.l();
        	Uri photoUrl = user.q();
        	boolean emailVerified = user.c();
        	String uid = user.x();
        }
		if(googleAccount != null)
		{
	        idToken = googleAccount.k();
	        photoUri = googleAccount.A();
	        accountLink = "google://";
	        accountLink += googleAccount.x();
		}
	}

	/**
	 * updates the view to non visible tags the authorization info is available
	 */
	private void showSignedInView()
	{
		// Either a Firebase user or a Google account is enough; with neither, the login box stays
		// as it is.
		if(firebaseUser == null && googleAccount == null)
		{
			return;
		}
		findViewById(R.id.login_box).setVisibility(View.GONE);
		findViewById(R.id.uploadButton).setVisibility(View.VISIBLE);
		// This runs after the views change, so the upload fields are filled whenever the upload
		// button becomes visible with a Google account.
		updateUserInfo();
	}

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	
	    // RC_SIGN_IN ties this result to the request started in signInGoogle; results for other
	    // codes are ignored here.
	    if (requestCode == RC_SIGN_IN) {
	      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
	      try 
	      {
	    	  // getResult throws ApiException when Google sign-in did not succeed, and that case
	    	  // is only logged, so the login box stays visible.
	    	  GoogleSignInAccount account = task.getResult(ApiException.class);
	    	  firebaseAuthWithGoogle(account);
	      } catch (ApiException e) {
	        Log.w("create song link", "Google sign in failed", e);
	      }
	    }
	  }


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("create song link", "firebaseAuthWithGoogle:" + acct.s());
        // getCredential takes the Google ID token first and an access token second; only the ID
        // token is given, as acct.x().
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.x(), null);
        // Passing the activity scopes the listener to it, so the listener is dropped when the
        // activity stops.
        firebaseAuth.signInWithCredential(credential)
        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
        {
        	@Override
            public void onComplete(Task<AuthResult> task) 
        	{
                if (task.e()) 
                {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d("create song Link", "signInWithCredential:success");
                    // firebaseUser is read again after sign-in so showSignedInView passes its
                    // check even while googleAccount is null.
                    firebaseUser = firebaseAuth.a();
                    showSignedInView();
                } 
                else
                {
                    // If sign in fails, display a message to the user.
                    Log.w("create song link", "signInWithCredential:failure", task.a());
                    Snackbar.make(findViewById(R.id.google_sign_in_button), "Authentication Failed.", Snackbar.LENGTH_SHORT).j();
                }
            }
        });
    }

    
	static final int RC_SIGN_IN = 123;

	  public void signInGoogle(View v) 
	  {
	    Intent signInIntent = googleSignInClient.h();
	    startActivityForResult(signInIntent, RC_SIGN_IN);
	  }

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.google_sign_in_button:
			signInGoogle(v);
			break;
		}
	}
	
	public void uploadSong(View view)
	{
		// Only a Google account lets the upload go on; without one, the login box is shown again
		// and highlighted.
		if(googleAccount == null)
		{
			Toast.makeText(this, "please log in first", Toast.LENGTH_LONG).show();
			View loginBox = findViewById(R.id.login_box);
			loginBox.setVisibility(View.VISIBLE);
			loginBox.setBackgroundColor(getResources().getColor(R.color.help_highlight_transparent));
			return;
		}
		// The disclosure is checked only after login; its layout and checkbox are both highlighted
		// so the user sees what to tick.
		if(!((CheckBox) findViewById(R.id.disclosure_checkbox)).isChecked())
		{
			View box = findViewById(R.id.disclosure_layout);
			box.setVisibility(View.VISIBLE);
			box.setBackgroundColor(getResources().getColor(R.color.help_highlight_transparent));
			box = findViewById(R.id.disclosure_checkbox);
			box.setBackgroundColor(getResources().getColor(R.color.help_highlight_transparent));
			return;
		}
		// The title and description are read from the fields now, so edits to the prefilled title
		// are what gets uploaded.
		new SongUploadTask(this, idToken, photoUri.toString(), accountLink, getSongTitle(), getSongDescription())
			.execute(songFile);
	}

	private String getSongDescription() 
	{
		EditText box = (EditText) findViewById(R.id.song_description);
		String out = box.getText().toString();
		return out;
	}

	private String getSongTitle() 
	{
		EditText box = (EditText) findViewById(R.id.song_title);
		String out = box.getText().toString();
		return out;
	}
	 
}
