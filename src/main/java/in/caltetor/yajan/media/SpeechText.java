/*
 * Launches the platform speech recognizer from a host activity and passes the recognized phrases
 * to a subclass. appCompatActivity must be set before promptSpeechInput is called. This class is
 * not an Activity, so the host's own onActivityResult has to forward its arguments to
 * onActivityResult here, which checks the request code and then calls callback.
 */
package in.caltetor.yajan.media;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public abstract class SpeechText {
    public FragmentActivity appCompatActivity = null;
    int INTANT_REQUEST_CODE = 1011; //code can be anything
    int RESULT_OK = Activity.RESULT_OK;

    public void promptSpeechInput(String label, String notSupportedMessage) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toString());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, label );
        try {
            // Throws when no activity can handle speech recognition; the caller's
            // notSupportedMessage is then shown instead.
            appCompatActivity.startActivityForResult(intent, INTANT_REQUEST_CODE);
        } catch (Exception e) {
            Toast.makeText(appCompatActivity.getApplicationContext(),notSupportedMessage,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results for other request codes, cancelled recognition and null data are all dropped without
     * calling callback.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if (requestCode == INTANT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                callback( result );
            }
        }
    }

    /**
     * Receives the list of candidate transcriptions from EXTRA_RESULTS.
     */
    public abstract void callback ( ArrayList<String> result );
}
