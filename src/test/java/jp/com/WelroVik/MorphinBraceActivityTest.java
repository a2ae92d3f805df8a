package jp.com.WelroVik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MorphinBraceActivityTest {

	@Test
	public void startsOnFirstModeAndDial() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MorphinBraceActivity activity = Robolectric.setupActivity(MorphinBraceActivity.class);
		ImageView menu = activity.findViewById(R.id.select_menu);
		ImageView dial = activity.findViewById(R.id.morphinbrace);
		assertEquals(R.drawable.menu1, shadowOf(menu.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.morphinbrace, shadowOf(dial.getDrawable()).getCreatedFromResId());
	}
}
