/*
 * Shows a payment page in a WebBrowser on a separate screen. show starts this activity with a
 * PAYMENT_ID extra. onCreate reads that extra and loads the payment page with it as the id
 * parameter. It also holds a MediaPlayer for the life of the screen.
 */
package in.caltetor.yajan.AWGP;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import in.caltetor.yajan.R;
import in.caltetor.yajan.ui.WebBrowser;

public class Payment extends AppCompatActivity {
    public MediaPlayer player;
    WebBrowser wb;
    /**
     * show builds its Intent from this field, so it must be assigned before show is called.
     */
    public FragmentActivity ma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new MediaPlayer();
        setContentView(R.layout.content_payment);
        // If the extra is absent the value is null, and the URL then ends with id=null.
        String paymentId = getIntent().getStringExtra("PAYMENT_ID");
        wb = new WebBrowser(this, findViewById(R.id.paymentWindow));
        wb.debug(true);
        wb.load("https://app.example/payment.php?id=" + paymentId);

    }

    @Override
    public void onBackPressed() {

        wb.onClickBackButton();

    }

    @Override
    protected void onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        player.release();
        super.onDestroy();
    }

    public void show(String id) {
        Intent i = new Intent(ma, Payment.class);
        i.putExtra("PAYMENT_ID", id);
        ma.startActivity(i);
    }
}
