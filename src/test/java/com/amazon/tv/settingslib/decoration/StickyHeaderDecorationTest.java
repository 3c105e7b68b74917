/*
 * Builds the home theater settings screen under Robolectric and checks that the sticky header
 * decoration reserves top space above the first list row only. A WhadService.WhadBinder with
 * homeTheaterMode set is registered for the bind, so the activity shows its home theater list. The
 * main looper is then idled so that binding and layout finish. Finally, the header's measured
 * height is compared with the top decoration height that the layout manager reports for positions
 * 0 and 1.
 */
package com.amazon.tv.settingslib.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.whad.WhadService;
import com.amazon.whasettings.hometheater.HomeTheaterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickyHeaderDecorationTest {

    @Test
    public void onlyTheFirstRowMakesRoomForTheHeader() {
        Application app = RuntimeEnvironment.getApplication();
        WhadService.WhadBinder whad = new WhadService.WhadBinder();
        whad.homeTheaterMode = true;
        // Registering the binder for this component hands it straight to the activity's
        // bindService call. homeTheaterMode is set before the activity starts, so the first list
        // it builds is the home theater one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName.unflattenFromString("com.amazon.whad/.WhadService"), whad);
        HomeTheaterActivity activity = Robolectric.buildActivity(HomeTheaterActivity.class,
                new Intent("com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS")).setup().get();
        // One second of idling lets the service connection, the list refresh and layout all run
        // before the heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        VerticalGridView list = activity.mSettingsLayoutFragment.mListView;
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // getHeader(list, 0) gives the header view holder for position 0. Its height must be
        // positive, because two zero heights would make both equality checks below pass without
        // proving anything.
        int header = activity.mSettingsLayoutFragment.mStickyHeaderDecoration.getHeader(list, 0).itemView.getHeight();
        assertTrue(header > 0);
        assertEquals(header, layout.getTopDecorationHeight(list.findViewHolderForAdapterPosition(0).itemView));
        // Row 1 shares the header with row 0 but must not reserve space for it again, so its top
        // decoration is 0.
        assertEquals(0, layout.getTopDecorationHeight(list.findViewHolderForAdapterPosition(1).itemView));
    }
}
