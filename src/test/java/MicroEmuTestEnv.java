/*
 * Prepares MicroEmulator's device once per JVM so that MIDP classes run under JUnit. On every call
 * it also empties the in-memory record stores, so each test starts with no saved data.
 */
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.EmulatorContext;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.DisplayComponent;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Sets up MicroEmulator's device (as its Headless launcher does) so that the game's classes run
 * in JUnit; the record store is kept in memory and emptied by reset().
 */
public final class MicroEmuTestEnv {
    /**
     * Guards the one-time device setup; setUp is synchronized so the check and the set happen
     * together.
     */
    private static boolean ready;

    private MicroEmuTestEnv() {
    }

    public static synchronized void setUp() throws java.io.IOException {
        if (!ready) {
            // A display-less context: resources come through this class's getResourceAsStream, and
            // platformRequest returns false for every URL.
            EmulatorContext ctx = new EmulatorContext() {
                private final DisplayComponent dc = new NoUiDisplayComponent();
                private final InputMethod im = new J2SEInputMethod();
                private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                private final FontManager fm = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return dc; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                public InputStream getResourceAsStream(String name) { return MicroEmuTestEnv.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            Common common = new Common(ctx);
            // A MemoryRecordStoreManager keeps RecordStore data in memory rather than on disk.
            common.setRecordStoreManager(new MemoryRecordStoreManager());
            common.setDevice(DeviceImpl.create(ctx, MicroEmuTestEnv.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            ready = true;
        }
        // Runs on every call, including after the first setup, so stores written by one test are
        // gone before the next.
        MIDletBridge.getRecordStoreManager().deleteStores();
    }
}
