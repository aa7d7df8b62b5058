/*
 * Wraps Android's TextToSpeech engine to speak text, choose a voice language and list the
 * languages on offer. The constructor creates the engine at once, but the engine starts
 * asynchronously, and onInit picks the language on older platforms. speek splits long text into
 * chunks of roughly 512 characters broken at spaces and queues them in order; shorter text is
 * spoken in one call. close shuts the engine down, and init must run again before any further use.
 */
package in.caltetor.yajan.media;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TextSpeech {
    Activity ma;
    TextToSpeech ttobj;
    Context mContect;
    String playText;
    ArrayList<Locale> languages;
    LinkedList mChunks;
    String text;

    public TextSpeech( Activity appCompatActivity ){
        ma = appCompatActivity;
        init();
    }

    @SuppressWarnings("deprecation")
    public void init(){
        // Once the engine reports success, onInit sets the voice to Hindi (India) below Lollipop.
        // From Lollipop on, the engine's default stays until setLanguage is called.
        ttobj = new TextToSpeech( ma.getApplicationContext(), new TextToSpeech.OnInitListener(){
            @Override
            public void onInit( int status ){
                if ( status != TextToSpeech.ERROR ){
                    if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                        // the engine's default language is kept here
                    } else {
                        ttobj.setLanguage(new Locale("hi", "IN"));
                    }
                }
            }
        });
    }

    /**
     * Expects a language-country tag such as "hi-IN", which is split on '-' into "hi" and "IN" and
     * compared with each available locale's language and country. A tag without '-' makes lt[1]
     * throw. This only acts on Lollipop and later, and with no match the language is left
     * unchanged.
     */
    public void setLanguage( String tag ) {
        String[] lt =  tag.split("-");
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            Set<Locale> avilableLanguage = ttobj.getAvailableLanguages();
            for ( Locale l : avilableLanguage ){
                if( lt[0].equals(l.getLanguage()) && lt[1].equals(l.getCountry()) ){
                    ttobj.setLanguage(l);
                }
            }
        }
    }

    /**
     * Builds a JSON array by hand. For example, two locales give
     * [{"lang":"en","country":"US"},{"lang":"hi","country":"IN"}], because the counter adds a
     * comma after every entry except the last. Below Lollipop it returns an empty string.
     */
    public String getAvilableLalnguag() {
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            Set<Locale> avilableLanguage = ttobj.getAvailableLanguages();
            String languageString = "[";
            int i = 0;
            for ( Locale l : avilableLanguage ){
                languageString += "{\"lang\":\"" + l.getLanguage() + "\",\"country\":\"" + l.getCountry() + "\"}";
                if( i < avilableLanguage.size() - 1 )
                    languageString += ",";
                i++;
            }
            languageString += "]";
            return languageString;
        }
        return "";
    }

    public void pouse(){

    }

    @SuppressWarnings("deprecation")
    public void _speek( boolean isFirst ){
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            if( isFirst )
                ttobj.speak( playText, TextToSpeech.QUEUE_FLUSH, null );
            else
                ttobj.speak( playText, TextToSpeech.QUEUE_ADD, null );
        } else {
            if( isFirst )
                ttobj.speak( playText, TextToSpeech.QUEUE_FLUSH,null );
            else
                ttobj.speak( playText, TextToSpeech.QUEUE_ADD,null );
        }
    }

    @SuppressWarnings("deprecation")
    public void speek( String text ){
        System.out.println( getAvilableLalnguag() );
        // The chunk count rounds up, so 1100 characters give 1100 / 512 = 2, plus 1 for the
        // remainder, making 3.
        if( text.length() >= 512 ){
            int length = text.length();
            int bufferLength = 512;
            int chunks = ( length / bufferLength ) + ( length % bufferLength == 0 ? 0 : 1);
            List<String> strings = new ArrayList<String>();
            int start = 0;
            // each chunk runs to the first space at least bufferLength chars further on
            int end = text.indexOf(" ", bufferLength);
            if( end < 0 )
                end = length;
            // Example for 1100 characters with spaces at 515 and 1030: chunk one is 0 to 515. Then
            // next = 1027 finds the space at 1030, so chunk two is 515 to 1030. Then next = 1542
            // is past the end, so chunk three runs from 1030 to 1100.
            for( int i = 1; i <= chunks; i++ ){
                strings.add( text.substring( start, end ) );
                int next = end + bufferLength;
                start = end;
                if( next < length ){
                    end = text.indexOf(" ", next);
                    if( end < 0 )
                        end = length;
                } else
                    end = length;
            }
            // The first chunk flushes whatever was speaking before, and the rest queue behind it,
            // so the pieces play in order.
            for ( int i = 0; i < strings.size(); i++ ){
                playText = strings.get(i);
                if( i == 0 ) {
                    _speek( true );
                } else {
                    _speek( false );
                }
            }
        }else {
            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                ttobj.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            else
                ttobj.speak(text, TextToSpeech.QUEUE_FLUSH,null);
        }
    }

    public boolean isSpeeking(){
        return ttobj.isSpeaking();
    }

    public void stop(){
        // Stops only while the engine is speaking.
        if( ttobj.isSpeaking() ) {
            ttobj.stop();
        }
    }

    public void setSpeechRate( float rate ){
        ttobj.setSpeechRate( rate );
    }

    public void setPitch( float pitch ){
        ttobj.setPitch( pitch );
    }

    public void close(){
        ttobj.shutdown();
    }

}
