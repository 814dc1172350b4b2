/*
 * Checks how the two layers' domain managers load, refresh and keep their configs, reaching both
 * classes only through reflection so one set of helpers serves both. A manager is rebuilt by
 * nulling its static instance field and calling getInstance, which imitates a new app start that
 * reads either the bundled config or a saved record. Before each refresh, the CDN reply is set
 * through the layer's server handler with setCdn. refresh calls refreshConfig and then idles until
 * the manager's refreshing flag drops, so every later assertion sees a finished load. After each
 * test both singletons are dropped, so the next test builds its managers anew.
 */
package com.ew.intl.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dratemex.EventType;
import com.dratemex.SdkPlatform;
import com.ew.intl.config.AppConfig;
import com.lorneren.core.SdkCore;
import com.melberel.ddjkr.AppTestBase;
import com.melberel.ddjkr.server.EwServerHandler;
import com.melberel.ddjkr.server.SuperSdkServerHandler;
import java.lang.reflect.Field;
import java.util.function.BiConsumer;
import org.junit.After;
import org.junit.Test;

/** Domain configs of both layers: bundled, saved record, CDN refresh; the layers' addresses. */
public class DomainManagersTest extends AppTestBase {
    /**
     * EW and SUPER are the bundled API addresses of the two layers. cfg builds its addresses on
     * the same HOST, so every expected address is HOST plus a layer path.
     */
    private static final String HOST = "http://127.0.0.1:18080/", EW = HOST + "ew/api/", SUPER = HOST + "super/api/";
    /**
     * The other layer's manager has the same simple name as the one in this package, so it is held
     * as a Class and used only through reflection.
     */
    private static final Class<?> SUPER_DM = com.lorneren.manager.DomainManager.class;

    @After
    public void backToBundledConfigs() throws Exception {
        // Only the cached singletons are dropped here, and the next getInstance call builds a new
        // one.
        for (Class<?> type : new Class<?>[]{DomainManager.class, SUPER_DM}) {
            field(type, "instance").set(null, null);
        }
    }

    @Test
    public void refreshAppliesTheCdnConfigThatAccountApiAndApiRequestThenUse() throws Exception {
        initSdk();
        DomainManager ew = (DomainManager) fresh(DomainManager.class);
        // A non-zero status is set before the refresh, so the check afterwards shows that applying
        // a new config resets it to 0.
        ew.putDomainStatus("a", 2);
        refreshApplies(ew, EwServerHandler::setCdn, "ew/", SUPER_DM, SUPER);
        assertEquals(0, ew.getDomainStatus("a"));
        // The second layer keeps the same per-domain value through putDomain and getDomain, and
        // its refresh must reset it to 0 as well.
        com.lorneren.manager.DomainManager sdk = (com.lorneren.manager.DomainManager) fresh(SUPER_DM);
        sdk.putDomain("a", 2);
        // The roles are swapped: the ew manager is now the other layer, and its bundled EW address
        // must stay untouched.
        refreshApplies(sdk, SuperSdkServerHandler::setCdn, "super/", DomainManager.class, EW);
        assertEquals(0, sdk.getDomain("a"));
    }

    /** The new address: used at once and after a new start, not by the other layer; gone with the record. */
    private void refreshApplies(Object dm, BiConsumer<Integer, String> cdn, String layer, Class<?> other,
                                String othersApi) throws Exception {
        // The CDN replies 200 with a config whose apiUrl is HOST + layer + "moved/", for example
        // HOST + "ew/moved/".
        cdn.accept(200, cfg(layer + "moved/"));
        // With apply set to true, the active config of this same instance is switched at once.
        refresh(dm, true);
        assertEquals(HOST + layer + "moved/", api(dm));
        // A full restart followed by init. The init callback is expected to report InitSdkFail,
        // yet a manager built afterwards must still read the saved address.
        SdkPlatform.restart();
        SdkPlatform.initSdk();
        assertEquals(EventType.InitSdkFail, nextJs("lets.sdk.onInitSdkCallback").getInt("ret"));
        assertEquals(HOST + layer + "moved/", api(fresh(dm.getClass())));
        // The record belongs to its own layer only, so the other manager still starts from its
        // bundled address.
        assertEquals(othersApi, api(fresh(other)));
        // Once the record is cleared, a new build falls back to the bundled HOST + layer + "api/",
        // which equals EW or SUPER.
        dm.getClass().getMethod("clearRecordConfig").invoke(dm);
        assertEquals(HOST + layer + "api/", api(fresh(dm.getClass())));
    }

    @Test
    public void failedDeferredAndDebugLoadsKeepToTheirRules() throws Exception {
        initSdk();
        rules(DomainManager.class, EW, EwServerHandler::setCdn, AppConfig.getInstance(), "config", "EW_DEBUG");
        rules(SUPER_DM, SUPER, SuperSdkServerHandler::setCdn, SdkCore.getInstance(), "sdkParams", "SUPER_DEBUG");
    }

    private void rules(Class<?> type, String bundled, BiConsumer<Integer, String> cdn, Object debugHolder,
                       String debugField, String debugKey) throws Exception {
        // The active config object is kept so that assertSame can later prove no load replaced it.
        Object dm = fresh(type), active = config(dm);
        // First a 404 reply, then a 200 reply without an API address. Neither may replace the
        // active config or be saved.
        cdn.accept(404, null);
        refresh(dm, true);
        cdn.accept(200, "{}"); // no API address: not a config
        refresh(dm, true);
        assertSame(active, config(dm));
        assertEquals(bundled, api(fresh(type)));
        dm = fresh(type);
        active = config(dm);
        // With apply set to false, a valid config is only saved. The running instance keeps its
        // old config, while a fresh build picks up the saved one.
        cdn.accept(200, cfg("saved/"));
        refresh(dm, false);
        assertSame(active, config(dm));
        assertEquals(HOST + "saved/", api(fresh(type)));
        // The holder's cached field is saved, then nulled after the debug meta-data flag is set,
        // so the next fresh build reads in debug mode. The finally block restores the release
        // value for the last check and for later tests.
        Field debug = field(debugHolder.getClass(), debugField);
        Object release = debug.get(debugHolder);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean(debugKey, true);
        debug.set(debugHolder, null);
        try {
            assertEquals(bundled, api(fresh(type))); // the debug asset: the release record is not the debug one
        } finally {
            debug.set(debugHolder, release);
        }
        // Back in release mode, the saved record applies again.
        assertEquals(HOST + "saved/", api(fresh(type)));
    }

    /**
     * For example, cfg("saved/") yields an apiUrl of HOST + "saved/" next to a fixed cdnUrl.
     */
    private static String cfg(String api) {
        return "{\"cdnUrl\":\"" + HOST + "cdn/x.json\",\"apiUrl\":\"" + HOST + api + "\"}";
    }

    /** The layer's manager as a new start of the app makes it. */
    private static Object fresh(Class<?> type) throws Exception {
        field(type, "instance").set(null, null);
        return type.getMethod("getInstance").invoke(null);
    }

    private static Object config(Object dm) throws Exception {
        return dm.getClass().getMethod("getConfig").invoke(dm);
    }

    private static String api(Object dm) throws Exception {
        Object config = config(dm);
        return (String) config.getClass().getMethod("getApiUrl").invoke(config);
    }

    private static void refresh(Object dm, boolean apply) throws Exception {
        dm.getClass().getMethod("refreshConfig", boolean.class).invoke(dm, apply);
        // refreshConfig loads asynchronously. Waiting on its private refreshing flag makes the
        // result deterministic, and assertTrue fails if the flag never clears.
        Field refreshing = field(dm.getClass(), "refreshing");
        assertTrue(idleUntil(() -> {
            try {
                return !refreshing.getBoolean(dm);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // The fields read here are not public, so they are made accessible before use.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
