/*
 * Runs one level of a pack at a time. The pack arrives serialized in the launching intent,
 * DifferenceLayout draws the level and reports back through the GameCallbacks methods, and this
 * activity keeps score in the shared PlayerInfo, which is saved on every pause. Navigation and
 * hints are ignored until onLevelReady sets levelReady. Interstitial ads gate some level changes:
 * showAdThen parks an action in pendingAdAction, and GameAdListener posts that action when the ad
 * closes. Small listener and runnable classes reach back into the package-private fields handler,
 * playerInfo, differenceLayout, interstitialAd and advanceAfterAd.
 */
package org.torvotro.difference.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import org.torvotro.difference.DifferenceLayout;
import org.torvotro.difference.GameCallbacks;
import org.torvotro.difference.R;
import org.torvotro.difference.model.Pack;
import org.torvotro.difference.model.PlayerInfo;
import org.torvotro.difference.util.LevelCache;

public class GameActivity extends AppCompatActivity implements View.OnClickListener, GameCallbacks {

    /**
     * Created in onCreate and used by ConnectivityReceiver, RetryClickListener, GameAdListener and
     * showAdThen to run work on the main thread.
     */
    Handler handler;

    private Toolbar topToolbar;
    private Toolbar bottomToolbar;

    private TextView titleText;
    private TextView leftTitleText;
    private TextView rightTitleText;

    private TextView bottomTitleText;
    private View nextButton;
    private View prevButton;
    private View hintButton;
    private View watchAdButton;

    private Pack pack;

    /**
     * False from loadLevel until onLevelReady; while it is false, nextLevel, previousLevel and
     * onHintClicked return without acting.
     */
    private boolean levelReady = false;

    /**
     * The level being played
     */
    private int levelIndex = 0;

    PlayerInfo playerInfo;
    DifferenceLayout differenceLayout;

    /**
     * Timestamps of wrong taps since the last find or level load; only the count is read, and
     * three entries trigger the cheat penalty.
     */
    private ArrayList<Long> tapTimes = new ArrayList<Long>();

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * Shows the level complete dialog if it is still pending
     */
    private Runnable completeCheckRunnable = new CompleteCheckRunnable(this);
    /**
     * Set by onLevelSolved for a manual solve. While it is true, next or previous clears it and
     * goes through an interstitial, and completeCheckRunnable shows the completion dialog only if
     * the flag is still set after the delay.
     */
    boolean advanceAfterAd;

    InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Action waiting for the interstitial to close; GameAdListener posts it and clears it in
     * onAdClosed.
     */
    Runnable pendingAdAction;

    /**
     * Shows the interstitial and runs r once it is closed, or runs r right
     * away if no interstitial is loaded
     */
    void showAdThen(Runnable r) {
        if (interstitialAd.isLoaded()) {
            // Stored before show() so the close callback can find it; a second call while an ad is
            // up replaces the earlier action.
            pendingAdAction = r;
            interstitialAd.show();
        } else {
            // Posted rather than run inline, so the action runs after the current click or dialog
            // callback returns.
            handler.post(r);
        }

    }

    /**
     * Multiplies by the display density and truncates; for example, 24 dp at density 2.625 gives
     * 63 px, and 96 dp at 1.5 gives 144 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Wraps the drawable for tinting, applies the level text color, and gives it 24 dp square
     * bounds, which setCompoundDrawables needs because it draws with the bounds already set.
     */
    private Drawable loadTintedIcon(int res) {
        Drawable ret = DrawableCompat.wrap(getResources().getDrawable(res));
        DrawableCompat.setTint(ret, getResources().getColor(R.color.level_item_text));
        int px = dpToPx(24);
        ret.setBounds(0, 0, px, px);
        return ret;
    }

    /**
     * The banner is created in code, added to bannerContainer and loaded at once. The interstitial
     * only gets its unit id and listener here; its first load comes from loadAdIfNeeded in
     * onLevelReady.
     */
    private void setupAds() {
        ViewGroup adContainer = findViewById(R.id.bannerContainer);
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer.addView(bannerAd);

        bannerAd.loadAd(buildAdRequest());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new GameAdListener(this));
    }

    final void loadAdIfNeeded() {
        // Skips the request while an ad is loaded or a load is in flight, so repeated onLevelReady
        // and onAdClosed calls don't stack requests.
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(buildAdRequest());
        }
    }

    private AdRequest buildAdRequest() {
        // Both the banner and every interstitial load use this request, which lists fixed test
        // device ids.
        return new AdRequest.Builder()
                .addTestDevice("25896BFC0A4E733DC4E198734F5E6C86")
                .addTestDevice("182B6FF308D71B031AAB70CD87CB1074")
                .addTestDevice("3E5903C0A20ACC62E72C9D814C705C61").build();
    }

    /**
     * Reads the serialized pack from the intent and turns a levelIndex of -1 into 0, with a
     * warning.
     */
    private void loadPackFromIntent() {
        pack = (Pack) getIntent()
                .getSerializableExtra("org.torvotro.difference.intent.extra_game_pack");
        if (levelIndex == -1) {
            levelIndex = 0;
            Log.w("GameActivity", "Invalid level id provided");
        }
    }

    private String currentLevelId() {
        // List.get throws IndexOutOfBoundsException when levelIndex lies outside the pack's
        // levels.
        return pack.levels.get(levelIndex).id;
    }

    final void loadLevel() {
        // Blocks navigation and hints until the layout calls onLevelReady for the new level.
        levelReady = false;
        // Drops a pending completion check from the previous level, so its dialog can't appear
        // over the new one.
        handler.removeCallbacks(completeCheckRunnable);
        Log.d("GameActivity", "loadLevel()" + levelIndex);
        // Wrong taps don't carry over from one level to the next.
        tapTimes.clear();

        differenceLayout.setLevel(pack.levels.get(levelIndex));
        updateHeader();
    }

    final void nextLevel() {
        // Also ignores a second tap that arrives before the new level has finished loading.
        if (!levelReady) {
            return;
        }
        // At the last level the activity finishes: in a 10-level pack at index 9, 10 >= 10, so
        // finish() runs.
        if (levelIndex + 1 >= pack.levels.size()) {
            finish();
        } else {
            levelIndex++;
            loadLevel();
        }
    }

    final void previousLevel() {
        if (!levelReady) {
            return;
        }
        // Going back from index 0 finishes the activity instead of wrapping around.
        if (levelIndex - 1 < 0) {
            finish();
        } else {
            levelIndex--;
            loadLevel();
        }
    }

    final void updateHeader() {
        String percText;
        // A solved level shows the solved label; otherwise the header shows found / total from the
        // layout, such as 3 / 7.
        if (playerInfo.hasSolved(currentLevelId())) {
            percText = getString(R.string.level_solved);
        } else {
            percText = differenceLayout.getNumFoundDifferences() + " / "
                    + differenceLayout.getTotalDifferences();
        }
        titleText.setText(percText);

        // Shown one-based, so levelIndex 0 displays as level 1.
        leftTitleText.setText(getString(R.string.game_lvl_idx, levelIndex + 1));
        rightTitleText.setText(playerInfo.money + "");
    }

    private void showCheatPenalty() {
        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setMessage(getString(R.string.dlgmsg_cheat, 5).toUpperCase());
        b.setPositiveButton(android.R.string.ok, null);
        DialogHelper.showDialog(b);
        // The dialog is shown first; then the cheat counter rises and 5 coins are taken, floored
        // at zero, so a balance of 3 goes to -2 and is reset to 0.
        playerInfo.cheated++;
        playerInfo.money -= 5;
        if (playerInfo.money < 0) {
            playerInfo.money = 0;
        }
        updateHeader();
    }

    private void onHintClicked() {
        // A hint on a solved level is free; otherwise it costs 30 coins and must be confirmed.
        if (!levelReady) {
            return;
        }
        if (playerInfo.hasSolved(currentLevelId())) {
            differenceLayout.showHint();
            return;
        }

        // With fewer than 30 coins only an info dialog appears; BuyHintClickListener, which
        // deducts the 30, is attached only when the player can pay.
        if (playerInfo.money < 30) {
            AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
            b.setTitle(R.string.dlgtit_hint);
            b.setMessage(getString(R.string.dlgmsg_no_money_for_hint, 30).toUpperCase());
            b.setPositiveButton(android.R.string.ok, null);
            DialogHelper.showDialog(b);
            return;
        }

        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setTitle(R.string.dlgtit_hint);
        b.setMessage(getString(R.string.dlgmsg_buy_hint, 30).toUpperCase());
        b.setPositiveButton(android.R.string.ok, new BuyHintClickListener(this));
        b.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showDialog(b);
    }

    private void showAdNotReady() {
        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setTitle(R.string.dlgtit_ad_not_ready);
        b.setMessage(R.string.dlgmsg_ad_not_ready);
        b.setPositiveButton(android.R.string.ok, null);
        DialogHelper.showDialog(b);
    }

    /**
     * OK hands over to WatchAdClickListener, which counts the view and shows the interstitial.
     */
    private void showWatchAdPrompt() {
        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setTitle(R.string.dlgtit_watch_ad);
        b.setMessage(getString(R.string.dlgmsg_watch_ad, 100).toUpperCase());
        b.setPositiveButton(android.R.string.ok, new WatchAdClickListener(this));
        b.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showDialog(b);
    }

    @Override
    public void onDifferenceFound(int index) {
        // Finds on an already solved level change nothing in PlayerInfo.
        if (playerInfo.hasSolved(currentLevelId())) {
            return;
        }
        // A correct find resets the wrong-tap streak, and its index goes into this level's partial
        // set, created on first use; a repeated index is ignored.
        tapTimes.clear();
        // add it to playerinfo
        playerInfo.getPartialDifferences(currentLevelId()).add(index);
        updateHeader();
    }

    @Override
    public void onLevelSolved(boolean manual) {
        // This guard makes the 30-coin reward and the solved bookkeeping happen only once per
        // level id.
        if (playerInfo.hasSolved(currentLevelId())) {
            return;
        }

        // New level solved!
        playerInfo.solvedLevels.add(currentLevelId());
        // Removing the partial entry keeps isSolving false for solved levels.
        playerInfo.partiallySolvedLevels.remove(currentLevelId());
        playerInfo.money += 30;

        updateHeader();

        // A manual solve gives the player 3 seconds to press next or previous, which clears
        // advanceAfterAd so the delayed check shows nothing; any other solve shows the completion
        // dialog at once.
        if (manual) {
            advanceAfterAd = true;
            handler.postDelayed(completeCheckRunnable, 3000);
        } else {
            showLevelComplete();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that inflated views pick up its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void showNoNetworkDialog() {
        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setTitle(R.string.dlgtit_no_network);
        b.setMessage(R.string.dlgmsg_no_network);
        // Neither back nor an outside tap dismisses it, so the player must choose cancel, which
        // finishes the activity, or retry, which reloads the level through RetryRunnable.
        b.setCancelable(false);
        b.setNegativeButton(android.R.string.cancel, new FinishClickListener(this));
        b.setPositiveButton(R.string.retry, new RetryClickListener(this));
        DialogHelper.showDialog(b).setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWrongTap() {
        // Wrong taps on a solved level are never penalized.
        if (playerInfo.hasSolved(currentLevelId())) {
            return;
        }
        // Three wrong taps without finding a difference count as cheating
        tapTimes.add(System.currentTimeMillis());
        // The list is cleared after the penalty, so the count of three starts again with the next
        // wrong tap.
        if (tapTimes.size() >= 3) {
            showCheatPenalty();
            tapTimes.clear();
        }
    }

    /**
     * Called both by onLevelSolved and by CompleteCheckRunnable; Next goes through
     * LevelCompleteClickListener, which shows an ad before advancing.
     */
    public void showLevelComplete() {
        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setTitle(R.string.dlgtit_level_complete);
        b.setMessage(getString(R.string.dlgmsg_level_complete, 30));
        b.setCancelable(false);
        b.setPositiveButton(R.string.next, new LevelCompleteClickListener(this));
        DialogHelper.showDialog(b);
    }

    @Override
    public void onLevelReady() {
        // Starts an interstitial load once a level is on screen, so an ad can be ready for the
        // next level change.
        loadAdIfNeeded();
        // Earlier-session marks are restored before the header refresh, so the count starts from
        // saved progress.
        if (playerInfo.isSolving(currentLevelId())) {
            // show the diffs that have been found in previous sessions
            for (int i : playerInfo.getPartialDifferences(currentLevelId())) {
                differenceLayout.markFound(i);
            }
        }
        updateHeader();
        // Set only after the saved marks are restored, so navigation and hints never act on a
        // half-restored level.
        levelReady = true;

        LevelCache.onLevelLoaded(this, currentLevelId());
    }

    @Override
    public void onClick(View v) {
        // Next and previous take the ad path only right after a manual solve, and clear the flag
        // first so the delayed completion dialog is skipped.
        switch (v.getId()) {
            case R.id.toolbar_hint:
                onHintClicked();
                break;
            case R.id.toolbar_next:
                if (advanceAfterAd) {
                    advanceAfterAd = false;
                    showAdThen(new NextLevelRunnable(this));
                } else {
                    nextLevel();
                }
                break;
            case R.id.toolbar_prev:
                if (advanceAfterAd) {
                    advanceAfterAd = false;
                    showAdThen(new PrevLevelRunnable(this));
                } else {
                    previousLevel();
                }
                break;
            case R.id.toolbar_watch_ad:
                // The prompt appears only when an interstitial is already loaded; otherwise a
                // dialog explains that no ad is ready.
                if (interstitialAd.isLoaded()) {
                    showWatchAdPrompt();
                } else {
                    showAdNotReady();
                }
                break;
        }
    }

    /**
     * Order matters. The handler exists before anything posts, levelIndex is set before
     * loadPackFromIntent, and playerInfo is loaded before loadLevel because updateHeader reads
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and unregistered in onDestroy.
        registerReceiver(connectivityReceiver, intentFilter);

        setupAds();

        handler = new Handler();

        differenceLayout = findViewById(R.id.difference_layout);
        differenceLayout.setCallbacks(this);

        // An index saved by onSaveInstanceState takes priority over the intent's level index, so a
        // recreated activity stays on the level it was showing.
        if (savedInstanceState != null && savedInstanceState.containsKey("save_index")) {
            Log.d("GameActivity", "test Got saveInstanceState");
            levelIndex = savedInstanceState.getInt("save_index");
        } else {
            Log.d("GameActivity", "test getting index from intent");
            levelIndex = getIntent().getIntExtra("org.torvotro.difference.intent.extra_level_id", 0);
        }
        loadPackFromIntent();

        topToolbar = findViewById(R.id.game_toolbar_top);
        titleText = topToolbar.findViewById(R.id.toolbar_title);

        leftTitleText = topToolbar.findViewById(R.id.toolbar_title_left);
        rightTitleText = topToolbar.findViewById(R.id.toolbar_title_right);
        Drawable dollar = loadTintedIcon(R.drawable.dollar);
        rightTitleText.setCompoundDrawables(dollar, null, null, null);

        // Prepare bottom toolbar
        bottomToolbar = findViewById(R.id.game_toolbar_bottom);
        bottomTitleText = bottomToolbar.findViewById(R.id.toolbar_title);

        nextButton = bottomToolbar.findViewById(R.id.toolbar_next);
        nextButton.setOnClickListener(this);
        prevButton = bottomToolbar.findViewById(R.id.toolbar_prev);
        prevButton.setOnClickListener(this);
        hintButton = bottomToolbar.findViewById(R.id.toolbar_hint);
        hintButton.setOnClickListener(this);
        watchAdButton = bottomToolbar.findViewById(R.id.toolbar_watch_ad);
        watchAdButton.setOnClickListener(this);

        playerInfo = PlayerInfo.load(this);

        loadLevel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerAd.destroy();
        // The null check and reset mean the receiver is unregistered at most once.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // No completion dialog appears while paused; advanceAfterAd keeps its value.
        handler.removeCallbacks(completeCheckRunnable);
        if (playerInfo != null) {
            // Progress is written to disk on every pause.
            playerInfo.save(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first load in the process, this returns the cached instance without reading
        // the file again.
        playerInfo = PlayerInfo.load(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("save_index", levelIndex);
    }

}
