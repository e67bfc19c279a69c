/* Stand-in for the NDS emulator core, an engine not rebuilt here: a plain screen that says what it stands for. */
package com.cyrora.dsemu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Stand-in for the NDS emulator core");
        setContentView(text);
    }
}
