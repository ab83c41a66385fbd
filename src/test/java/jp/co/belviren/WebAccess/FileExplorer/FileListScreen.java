package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.filebrowser.FileListViewModel;
import app.prefs.PrefsAccessor;
import app.ui3.FileListMenuProvider;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SplashActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import nas.protocol.NasCommand;
import testsupport.NasStandInRule;

/**
 * Drives the NAS screens of FileViewActivity the way a user does: the NAS list, the file lists,
 * their menus and dialogs. Used by the file-list and edit tests.
 */
public final class FileListScreen {
    public final NasStandInRule standIn;
    public ActivityController<FileViewActivity> controller;
    public ActivityController<PortalActivity> portal;
    public ActivityController<SplashActivity> splash;
    public WebAccessService service;
    /** The password stored with the NAS; empty: the user name only, so the NAS opens as a guest. */
    public String savedPassword = NasStandInRule.PASSWORD;

    public FileListScreen(NasStandInRule standIn) {
        this.standIn = standIn;
        NasCommand.cookie = "";
        WebAccessApplication.storageList = null;
        WebAccessApplication.shareStorageList = null;
        WebAccessApplication.currentNas = null;
        FileViewActivity.currentPath = null;
        FileViewActivity.pendingPaths = null;
        FileViewActivity.checkNotification = true;
        // the app-wide "one open at a time" lock outlives each test's screens
        FileViewActivity.fileLock.drainPermits();
        FileViewActivity.fileLock.release();
        service = Robolectric.setupService(WebAccessService.class);
        WebAccessApplication.webAccessService = service;
    }

    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (portal != null) {
            portal.pause().stop().destroy();
        }
        if (splash != null) {
            splash.pause().stop().destroy();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the NAS commands run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(30);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Writes an image of the given size under the stand-in's folder. */
    public File image(String path, int width, int height) throws Exception {
        File f = new File(standIn.folder, path);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", f);
        return f;
    }

    public Fragment current() {
        Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public FileListFragment list() {
        return (FileListFragment) current();
    }

    /** Names shown in the current list, in order. */
    public List<String> names() {
        FileListFragment list = list();
        FileListViewModel model = list.viewModel;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.activeAdapter.getCount(); i++) {
            names.add(model.loadItem(model.toSourceIndex(i)).getName());
        }
        return names;
    }

    /** The stand-in registered with a remembered user, the saved password and auto-login. */
    public Nas register() {
        Nas nas = standIn.nas();
        nas.mountPath = savedPassword;
        nas.encrypted = true;
        nas.passiveMode = true;
        nas.verifySsl = true;
        Context context = RuntimeEnvironment.getApplication();
        nas.fileName = PrefsAccessor.getPrefsPath(context) + "nas_preference1.xml";
        new File(nas.fileName).getParentFile().mkdirs();
        nas.save(context, nas.fileName);
        return nas;
    }

    private boolean listLoaded(Fragment before) {
        Fragment now = current();
        return now != before && now instanceof FileListFragment && ((FileListFragment) now).isResumed()
                && ((FileListFragment) now).viewModel.sharedContent != null
                && !((FileListFragment) now).viewModel.files.isEmpty();
    }

    public FileListFragment openNas() throws Exception {
        return openNas(null);
    }

    /**
     * From the portal menu, opens the NAS list and taps the registered NAS: its top list (the
     * shares) loads. With shared, another app opens the portal with that intent (a share), which
     * goes on to the NAS list by itself.
     */
    public FileListFragment openNas(Intent shared) throws Exception {
        register();
        Context context = RuntimeEnvironment.getApplication();
        WebAccessApplication.loadAppSettings(context);
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
        // the system's part: binding the transfer service the portal starts
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WebAccessService.class), service.onBind(new Intent(context, WebAccessService.class)));
        if (shared != null) {
            portal = Robolectric.buildActivity(PortalActivity.class, shared).setup();
            idle();
        } else {
            // the start: the launcher's splash hands on to the portal menu
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            portal = Robolectric.buildActivity(PortalActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
            idle();
            portal.get().portalList.performItemClick(null, 0, 0);
        }
        Intent next = shadowOf(portal.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(FileViewActivity.class, next).setup();
        idle();
        Fragment nasList = current();
        ((NasListFragment) nasList).nasListView.performItemClick(null, 0, 0);
        waitFor(() -> listLoaded(nasList));
        return list();
    }

    /** Taps an entry of the current list. */
    public void tap(String name) {
        FileListFragment list = list();
        int position = names().indexOf(name);
        assertTrue(name + " not listed", position >= 0);
        AdapterView<?> view = list.viewMode == 1 ? list.listView : list.thumbGrid;
        view.getOnItemClickListener().onItemClick(view, null, position, position);
        idle();
    }

    /** Taps a folder and waits for its list. */
    public FileListFragment open(String folder) throws Exception {
        Fragment before = current();
        tap(folder);
        waitFor(() -> listLoaded(before));
        return list();
    }

    /** Long-taps an entry and picks the menu line with that text. */
    public void longTap(String name, int menuText) {
        FileListFragment list = list();
        int position = names().indexOf(name);
        list.thumbGrid.getOnItemLongClickListener().onItemLongClick(list.thumbGrid, null, position, position);
        idle();
        AlertDialog menu = latestAlert();
        String wanted = list.getString(menuText);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (wanted.equals(menu.getListView().getItemAtPosition(i).toString())) {
                menu.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(wanted + " not in the long-tap menu");
    }

    /** Picks an item of the file list's options menu. */
    public void menu(int id) {
        new FileListMenuProvider(list()).onMenuItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** The last AlertDialog shown (the progress spinners of the tasks are plain dialogs). */
    public static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    public static void ok(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    public void back() {
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
    }
}
