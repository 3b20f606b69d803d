/*
 * On a ringing or off-hook call, pauses each of the two Players that is running and cancels
 * everything on the RecordPop. Any of the three may be null and is then skipped. The idle state
 * does nothing, so nothing resumes by itself after the call.
 */
package com.mireto.teacher.callback;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.mireto.common.utils.Player;
import com.mireto.student.view.RecordPop;

/**
 * Pauses the reading players and cancels a running recording when a call rings or is taken.
 */
public class CustomPhoneStateListener extends PhoneStateListener {
    private Player firstPlayer;
    private Player secondPlayer;
    private RecordPop recordPop;

    public CustomPhoneStateListener(Context context, Player firstPlayer, Player secondPlayer, RecordPop recordPop) {
        this.firstPlayer = firstPlayer;
        this.secondPlayer = secondPlayer;
        this.recordPop = recordPop;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        // Other states, such as CALL_STATE_IDLE, are ignored.
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (firstPlayer != null && firstPlayer.isRunning()) {
                firstPlayer.pause();
            }
            if (secondPlayer != null && secondPlayer.isRunning()) {
                secondPlayer.pause();
            }
            if (recordPop != null) {
                // Called whenever a pop was given, whether or not a recording is running.
                recordPop.cancleAll();
            }
        }
    }
}
