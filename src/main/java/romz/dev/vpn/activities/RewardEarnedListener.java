/*
 * Rewards a watched ad with one extra day of session time. It shows a custom rounded toast, adds
 * 86400000 ms to remainingTime, restarts the session countdown from the new total, starts the
 * 10000 ms add-time cooldown and closes the waiting dialog. AdCallback's dismissal handler also
 * starts a cooldown and dismisses the same dialog.
 */
package romz.dev.vpn.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

public final class RewardEarnedListener implements OnUserEarnedRewardListener {

    public final OpenVPNClient client;

    public RewardEarnedListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        String messageHtml = new ObfuscatedString(new long[]{-7942188983109369129L, -4595303191459045586L, 4881466206591225842L}).toString();
        String serviceName = new ObfuscatedString(new long[]{756170021993388105L, 933031111593623098L, -9196332675134303986L}).toString();

        OpenVPNClient activity = this.client;
        View wrapper = ((LayoutInflater) activity.getSystemService(serviceName)).inflate(R.layout.toast, null);
        LinearLayout toastLayout = new LinearLayout(activity);
        // The toast's own text is replaced by the custom view set below, so only its LENGTH_LONG
        // duration carries through.
        Toast toast = Toast.makeText(activity, Html.fromHtml(new ObfuscatedString(new long[]{1128595024281727755L}).toString()), Toast.LENGTH_LONG);
        TextView text = (TextView) wrapper.findViewById(R.id.textqt);
        ImageView icon = wrapper.findViewById(R.id.img);
        RelativeLayout mainLayout = (RelativeLayout) wrapper.findViewById(R.id.toastlayout);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(activity.getResources().getColor(R.color.romz_stop_bg));
        icon.setBackgroundResource(R.drawable.cnt);
        // Corner radius 50 is in pixels; the stroke has zero width, so no border is drawn whatever
        // colour is parsed.
        gd.setCornerRadius(50);
        gd.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        gd.setStroke(0, Color.parseColor(new ObfuscatedString(new long[]{5028813952588266475L, 6907474403199740443L}).toString()));

        text.setText(Html.fromHtml(messageHtml));
        toastLayout.setBackgroundDrawable(gd);
        toastLayout.addView(wrapper);
        toast.setView(toastLayout);
        toast.show();



        // 86400000 ms is 24 h; e.g. 300000 ms left becomes 86700000 ms, and totalTime is reset to
        // that sum, so it holds the newest total rather than the sum of grants.
        long rewardMillis = 86400000L;
        activity.remainingTime += rewardMillis;
        activity.totalTime = activity.remainingTime;
        activity.updateTimeDisplay();



        // A running countdown is cancelled first; if it is a VpnCountdownTimer, its ticks
        // overwrite remainingTime and would undo the added day.
        if (activity.countdownStarted) {
            activity.countdownTimer.cancel();
            activity.countdownStarted = false;
        }
        activity.startCountdown();

        // The same 10000 ms add-time cooldown that AdCallback starts when the ad is dismissed.
        new VpnCountdownTimer(activity, 10000, 0).start();

        // Closes the waiting dialog opened by the ad-button click in ClientClickListener.
        activity.activeDialog.dismiss();
    }
}
