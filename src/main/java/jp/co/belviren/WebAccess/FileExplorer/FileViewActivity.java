/*
 * Hosts the file browser's navigation graph and handles the toolbar's up action. onCreate restores
 * the static notification flag from saved state, inflates the layout, requires the nav host
 * container and ends the activity with result 21 when the application has no WebAccessService.
 * onSupportNavigateUp lets enabled back callbacks handle up before asking the NavController. The
 * lock, path list, flag and current path are static, so every instance shares them.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class FileViewActivity extends AppCompatActivity {
  /**
   * With a single permit, only one acquirer at a time can hold it.
   */
  public static final Semaphore fileLock = new Semaphore(1);
  public static ArrayList<String> pendingPaths;
  public WebAccessService webAccessService;
  
  /**
   * Static, so the flag outlives a single activity instance; it is also put in the saved state so
   * it returns when the process is recreated and statics are reset.
   */
  public static boolean checkNotification = false;
  public static String currentPath;
  
  @Override
  public final boolean onSupportNavigateUp() {
    Log.v("FileViewActivity", "onSupportNavigateUp");
    
    FragmentManager fragmentManager = getSupportFragmentManager();
    
    Fragment fragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);
    
    if (fragment != null) {
      NavController navController = NavHostFragment.findNavController(fragment);
      
      OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
      
      // enabled back callbacks take precedence over navigating up
      if(dispatcher.hasEnabledCallbacks()){
      
        dispatcher.onBackPressed();
        return true;
      }
      
      // navigateUp returns false when there is nothing to go up to, and that result is returned
      // unchanged.
      return navController.navigateUp();
    }
    // Without a nav host fragment the base class handles up.
    return super.onSupportNavigateUp();
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null && savedInstanceState.containsKey("IsCheckNotification"))
      checkNotification = savedInstanceState.getBoolean("IsCheckNotification");
    
    View inflatedView = getLayoutInflater().inflate(R.layout.activity_file_view_main, null, false);
    
    View childView = inflatedView.findViewById(R.id.nav_host_fragment);
    
    FragmentContainerView nav_host_fragment = (FragmentContainerView)childView;
    // Casting a missing view still gives null, so this check catches a layout without the
    // container and fails at once with the container's resource name.
    if (nav_host_fragment == null) {
      String resourceName = inflatedView.getResources().getResourceName(R.id.nav_host_fragment);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    } 
    setContentView((LinearLayout)inflatedView);
    webAccessService = WebAccessApplication.getWebAccessService();
    // Without the service the activity closes at once, reporting result 21 to an activity that
    // started it for a result.
    if (webAccessService == null) {
      setResult(21);
      finish();
    } 
  }
  
  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the static flag lets onCreate restore it after the process has been killed.
    outState.putBoolean("IsCheckNotification", checkNotification);
  }
}
