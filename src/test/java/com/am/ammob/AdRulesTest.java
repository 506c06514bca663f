/*
 * Robolectric tests of the ad rules that need no server: how BannersParser fills defaults and
 * applies kwargs and placeholders, how a Layer picks a banner by level and weight, and how an
 * AMMBanner sizes and places its cross button for each mode and position.
 */
package com.am.ammob;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.am.ammob.ads.AdReplacer;
import com.am.ammob.ads.BaseBanner;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.banner.AMMBanner;
import com.am.ammob.ads.banner.Banner;
import com.am.ammob.ads.banner.BannersParser;
import com.am.substrate.Substrate;
import com.fensalia.quizlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
    }

    @Test
    public void parserGettersGiveDefaultsForMissingNullOrMistypedValues() throws Exception {
        BannersParser parser = new BannersParser(null);
        // The parser has no replacer, and the only banner entry is a bare number rather than an
        // object, yet it still yields a banner in layer 0 at level 1 with every default.
        assertFalse(parser.parse("{\"bs\":{\"s\":[7]}}"));
        assertEquals(600, parser.getDataUpdateRate());
        Layer layer = parser.getLayerPool().getCorrespondingLayer(0);
        Banner banner = (Banner) layer.getRandomBanner(1);
        assertEquals(1, banner.getWeight(), 0);
        assertEquals(5000, banner.getRefreshRate());
        assertEquals(1, banner.getClickLoadType());
        assertEquals(Enums.CrossMode.CLOSE, banner.getCrossButtonViewMode());
        assertEquals(100, banner.getCrossButtonSize());
        assertEquals(Enums.TextType.URL, banner.getTextType());
        assertNull(banner.getName());

        // Every value here has the wrong JSON type, and the getters fall back as they do for
        // missing keys: dur as the string "30" still gives 600, lvl as "3" leaves the only level
        // at 1, and wt as "2" keeps weight 1.
        parser.parse("{\"dur\":\"30\",\"a\":\"no\",\"st\":\"9\",\"bs\":{\"s\":[{\"lvl\":\"3\",\"wt\":\"2\",\"cn\":5,\"tt\":\"0\",\"cbs\":[1]}]}}");
        assertEquals(600, parser.getDataUpdateRate());
        layer = parser.getLayerPool().getCorrespondingLayer(0);
        assertEquals(0, layer.getStatProb());
        assertEquals(Collections.singletonList(1), layer.getLevels());
        banner = (Banner) layer.getRandomBanner(1);
        assertEquals(1, banner.getWeight(), 0);
        assertNull(banner.getCompany());
        assertEquals(Enums.TextType.URL, banner.getTextType());
        assertEquals(100, banner.getCrossButtonSize());
        // bs given as an array instead of an object leaves layer 0 with no levels at all.
        assertFalse(parser.parse("{\"bs\":[]}"));
        assertTrue(parser.getLayerPool().getCorrespondingLayer(0).getLevels().isEmpty());
    }

    @Test
    public void parserAppliesKwargsInOrderThenPlaceholders() throws Exception {
        // An app id with a space and an ampersand shows whether it gets encoded.
        AdTestSupport.setMetaData(AMMob.EXTRA_APP_ID, "my app&1");
        BannersParser parser = new BannersParser(new AdReplacer(RuntimeEnvironment.getApplication()));
        // Kwargs run in list order, each on the output of the one before, and placeholders are
        // filled last: "{a}/{app_id}" becomes "{b}/{app_id}", then "x/{package}/{app_id}", then
        // the package name and app id.
        String kwargs = ",\"t\":\"{a}/{app_id}\",\"kwargs\":[{\"k\":\"{a}\",\"v\":\"{b}\"},{\"k\":\"{b}\",\"v\":\"x/{package}\"}]}";
        assertFalse(parser.parse("{\"bs\":{\"s\":[{\"lvl\":1,\"tt\":0" + kwargs + ",{\"lvl\":2,\"tt\":1" + kwargs + "]}}"));
        Layer layer = parser.getLayerPool().getCorrespondingLayer(0);
        assertEquals("x/com.jallazo.SportPics/my app&1", layer.getRandomBanner(1).getText());
        // Only the banner with tt 1 gets the app id form-encoded, with the space as + and & as
        // %26; tt 0 leaves it raw.
        assertEquals("x/com.jallazo.SportPics/my+app%261", layer.getRandomBanner(2).getText());
    }

    @Test
    public void layerPicksByLevelAndWeight() {
        Layer layer = new Layer(0);
        assertEquals(0, layer.getFirstLevelId());
        BaseBanner other = banner(5, 1), zero = banner(2, 0), picked = banner(2, 1), zeroLast = banner(2, 0);
        for (BaseBanner b : new BaseBanner[]{other, zero, picked, zeroLast}) {
            layer.addBanner(b);
        }
        // The first level is 2, not the level of the first banner added.
        assertEquals(2, layer.getFirstLevelId());
        // Over 200 draws no zero-weight banner is ever picked, whichever side of the picked one it
        // sits.
        for (int i = 0; i < 200; i++) {
            assertSame(picked, layer.getRandomBanner(2));
        }
        assertSame(other, layer.getRandomBanner(5));
        // An empty level and an inactive layer both give null.
        assertNull(layer.getRandomBanner(3));
        layer.setActive(false);
        assertNull(layer.getRandomBanner(2));
    }

    @Test
    public void crossSizeAndPositionFollowModeAndPosition() {
        // Expected parent alignments by position index: 0 is top right, 1 bottom right, 2 top
        // left, 3 bottom left.
        int[][] rules = {
                {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT},
                {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT},
                {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT},
                {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT}};
        for (int i = 0; i < 4; i++) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ViewGroup group = new Substrate(activity, R.layout.main_menu).getAdViewGroup();
            // h is the holder height that Substrate set, which is the default banner height.
            int h = ((ViewGroup) group.getParent()).getLayoutParams().height;
            Banner banner = banner(1, 1);
            banner.setCrossButtonViewMode(i);
            banner.setCrossButtonPosition(i);
            banner.setCrossButtonSize(100);
            Layer layer = new Layer(0);
            layer.addBanner(banner);
            AMMBanner amm = new AMMBanner(activity, null, false, layer);
            amm.draw(group);
            amm.start();
            shadowOf(amm).getWebViewClient().onPageFinished(amm, "about:blank");
            shadowOf(Looper.getMainLooper()).idle();

            ImageView cross = (ImageView) group.getChildAt(1);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cross.getLayoutParams();
            // Width and height pairs by mode: 0 is a square of h/3, 1 and 2 are h wide and h/3
            // high, and 3 is 0 by 0; if h were 90, mode 1 would give 90 by 30.
            int[] size = {h / 3, h / 3, h, h / 3, h, h / 3, 0, 0};
            assertEquals("mode " + i, size[2 * i], lp.width);
            assertEquals("mode " + i, size[2 * i + 1], lp.height);
            assertEquals(i == 3, cross.getDrawable() == null);
            int[] r = lp.getRules();
            for (int verb : new int[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT}) {
                boolean expected = verb == rules[i][0] || verb == rules[i][1];
                // Each of the four alignments must be TRUE exactly when it is in the expected
                // pair, and 0 otherwise.
                assertEquals("position " + i + " verb " + verb, expected ? RelativeLayout.TRUE : 0, r[verb]);
            }
        }
    }

    private static Banner banner(int level, double weight) {
        Banner banner = new Banner();
        banner.setLevelId(level);
        banner.setWeight(weight);
        banner.setRefreshRate(5);
        banner.setText("<p>ad</p>");
        return banner;
    }
}
