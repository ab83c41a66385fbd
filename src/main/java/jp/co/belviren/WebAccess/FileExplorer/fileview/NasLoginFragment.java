/*
 * Runs the NAS login screen. onCreateView inflates and checks the layout, takes the target Nas
 * from the navigation arguments and hands it to the activity-scoped LoginManager, wires the
 * inputs, builds the success and failure dialogs once, and then fills the form from the Nas and
 * its preference file. onViewCreated attaches the toolbar to navigation. LoginTextWatcher keeps
 * the three remember checkboxes in a chain: user, then password, then auto-login. Each step can be
 * enabled only while the step before it is checked. LoginClickListener runs authenticate on a
 * ProgressTask and shows one of the prebuilt dialogs.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import listener.ActionClickListener;

import app.click.ButtonClickListener;

import app.ui3.DialogClickListener;
import app.ui3.DialogDismissListener;

import app.media.InputHelper;

import java.util.HashSet;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

import app.fileexplorer.ui.LoginManager;
import app.fileexplorer.ui.NasLoginFragmentArgs;

import app.prefs.PrefsAccessor;

import nas.protocol.ProgressTask;

import app.ui.toggle.PasswordVisibilityListener;

import app.filebrowser.ContentViewModel;

public class NasLoginFragment extends Fragment
{
	private static final String TAG = "NasLoginFragment";
	public EditText userInput;
	public EditText passInput;
	public Button loginButton;
	public CheckBox passwordCheckBox;
	public CheckBox userCheckBox;
	public CheckBox autoLoginCheckBox;
	public AlertDialog successDialog;
	public AlertDialog failDialog;
	public LoginManager viewModel;
	public Nas nas;

	/**
	 * Set to true only after a successful authenticate; nothing in this class sets it back to
	 * false.
	 */
	public Boolean loginSucceeded = false;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view;

		// The layout's root must be a ScrollView, otherwise this cast throws ClassCastException.
		view = (ScrollView) inflater.inflate(R.layout.fragment_nas_login, container, false);

		// Every view of the layout must exist, otherwise the first missing one is reported
		final int[] requiredIds = {
				R.id.checkbox_auto_login,
				R.id.checkbox_password,
				R.id.checkbox_password_disp,
				R.id.checkbox_user,
				R.id.login_button,
				R.id.login_pass_input,
				R.id.login_user_input,
				R.id.login_view_category_label,
				R.id.login_view_password_label,
				R.id.login_view_user_label,
				R.id.nas_login_toolbar
		};
		for (final int id : requiredIds)
		{
			if (view.findViewById(id) == null)
			{
				// getResourceName gives the full resource name, so the exception says which view
				// is missing. Because the check runs before any view is used, the findViewById
				// results below need no null checks.
				throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
			}
		}

		nas = NasLoginFragmentArgs.fromBundle(getArguments()).getTargetNas();
		// The ContentViewModel is scoped to the activity, so its loader is shared with other
		// fragments of that activity. The Nas is handed to it only when a loader exists.
		final ContentViewModel model = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
		viewModel = model.loader;
		if (viewModel != null)
		{
			viewModel.nas = nas;
		}

		userInput = view.findViewById(R.id.login_user_input);
		passInput = view.findViewById(R.id.login_pass_input);
		final CheckBox paswordDisplayCheckbox = view.findViewById(R.id.checkbox_password_disp);
		passwordCheckBox = view.findViewById(R.id.checkbox_password);
		userCheckBox = view.findViewById(R.id.checkbox_user);
		autoLoginCheckBox = view.findViewById(R.id.checkbox_auto_login);

		// The checkboxes start disabled; showLoginView and LoginTextWatcher enable them by the
		// chain rules.
		userCheckBox.setEnabled(false);
		passwordCheckBox.setEnabled(false);
		autoLoginCheckBox.setEnabled(false);

		loginButton = view.findViewById(R.id.login_button);

		final LoginTextWatcher watcher = new LoginTextWatcher();

		// One watcher serves both fields because it reads both fields, not the changed text, so an
		// edit to either one re-evaluates the whole chain.
		userInput.addTextChangedListener(watcher);
		passInput.addTextChangedListener(watcher);

		passInput.setTypeface(Typeface.DEFAULT);
		paswordDisplayCheckbox.setText(R.string.open_dialog_password_disp);
		paswordDisplayCheckbox.setOnCheckedChangeListener(new PasswordVisibilityListener(2, this));

		userCheckBox.setOnClickListener(new ButtonClickListener(4, this));
		passwordCheckBox.setOnClickListener(new ActionClickListener(7, this));

		final Context context = requireActivity();
		final String loginSuccessMessage = context.getString(R.string.login_msg_success);
		final String okLabel = context.getString(R.string.ok);
		// Both dialogs are built here and only shown later from onPostExecute. The success button
		// gets a listener holding this fragment, while the failure button's listener gets no
		// fragment reference.
		final AlertDialog.Builder successBuilder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
		successBuilder.setMessage(loginSuccessMessage);
		successBuilder.setPositiveButton(okLabel, new DialogClickListener(7, this));
		successBuilder.setCancelable(true);
		successDialog = successBuilder.create();

		final String loginFailMessage = context.getString(R.string.login_msg_fail);
		final AlertDialog.Builder failBuilder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
		failBuilder.setMessage(loginFailMessage);
		failBuilder.setPositiveButton(okLabel, new DialogDismissListener(8));
		failBuilder.setCancelable(true);
		failDialog = failBuilder.create();

		// This must run after every field above is assigned, because showLoginView uses
		// loginButton, both inputs and all three checkboxes.
		showLoginView(context, paswordDisplayCheckbox);

		InputHelper.focusEditText(userInput);
		// Puts the cursor at the end of the prefilled password.
		passInput.setSelection(passInput.getText().length());

		final Bundle bundle = new Bundle();
		bundle.putBoolean("changeFileListMode", false);
		// Publishes changeFileListMode=false under "NasLoginFragmentKey" to the parent fragment
		// manager each time the view is created.
		getParentFragmentManager().setFragmentResult("NasLoginFragmentKey", bundle);

		return view;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		final Toolbar toolbar = view.findViewById(R.id.nas_login_toolbar);

		final NavController navController = NavHostFragment.findNavController(this);
		final NavGraph graph = navController.getGraph();
		final HashSet<Integer> topLevelDestinations = new HashSet<>();
		// Only the graph's start destination is top-level, so on any other destination the toolbar
		// shows an Up button.
		topLevelDestinations.add(NavGraph.findStartDestination(graph).getId());
		NavigationUI.setupWithNavController(toolbar, navController, new AppBarConfiguration.Builder(topLevelDestinations).build());

		final FragmentActivity activity = getActivity();
		// setSupportActionBar is only available when the host is an AppCompatActivity, so other
		// hosts skip it.
		if (activity instanceof AppCompatActivity)
		{
			((AppCompatActivity)activity).setSupportActionBar(toolbar);
		}

		if (nas != null)
		{
			toolbar.setTitle(nas.name);
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private void showLoginView(final Context context, final CheckBox paswordDisplayCheckbox)
	{
		Log.v(TAG, "showLoginView");

		final String text = context.getString(R.string.login);
		loginButton.setText(text);
		loginButton.setOnClickListener(new LoginClickListener());
		loginButton.setVisibility(View.VISIBLE);

		// The watcher is already attached, so these setText calls fire onTextChanged. The checkbox
		// states it computes are then overwritten by the preference values below, and the rules
		// are applied again here.
		userInput.setText(nas.deviceId);
		passInput.setText(nas.mountPath);

		paswordDisplayCheckbox.setChecked(false);


		// The preferences are read from the file named by nas.fileName, and every flag defaults to
		// false when absent.
		final PrefsAccessor.PrefGroup prefs = PrefsAccessor.loadPrefFile(nas.fileName);
		userCheckBox.setChecked(prefs.getBoolean("login_flg", false));
		passwordCheckBox.setChecked(prefs.getBoolean("password_flg", false));
		autoLoginCheckBox.setChecked(prefs.getBoolean("autologin_flg", false));


		// If the user is not remembered, all three checkboxes are cleared and disabled, and both
		// prefilled inputs are emptied.
		if (!userCheckBox.isChecked())
		{
			userCheckBox.setChecked(false);
			userCheckBox.setEnabled(false);
			passwordCheckBox.setChecked(false);
			passwordCheckBox.setEnabled(false);
			autoLoginCheckBox.setChecked(false);
			autoLoginCheckBox.setEnabled(false);
			userInput.setText("");
			passInput.setText("");
		}

		// A password that is not remembered also rules out auto-login and clears the password
		// input.
		if (passwordCheckBox.isChecked())
		{
			passwordCheckBox.setEnabled(true);
		}
		else
		{
			passwordCheckBox.setChecked(false);
			passwordCheckBox.setEnabled(false);
			autoLoginCheckBox.setChecked(false);
			autoLoginCheckBox.setEnabled(false);
			passInput.setText("");
		}

		if (userCheckBox.isChecked() && passwordCheckBox.isChecked())
		{
			autoLoginCheckBox.setEnabled(true);
		}
		else
		{
			autoLoginCheckBox.setChecked(false);
			autoLoginCheckBox.setEnabled(false);
		}

		// The user value is trimmed but the password is not. For example, a user of "  " trims to
		// length 0 and disables the button, while a password of " " still counts as one character.
		loginButton.setEnabled(userInput.getText().toString().trim().length() > 0 && passInput.getText().length() > 0);
	}

	public final class LoginTextWatcher implements TextWatcher
	{
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
		{
			// The state is recomputed from both fields on every change, rather than from s, so the
			// result does not depend on which field was edited.
			final String user = userInput.getText().toString().trim();
			final String pass = passInput.getText().toString();
			// A blank user breaks the chain at its first link, so all three checkboxes are
			// cleared.
			if (user.length() > 0)
			{
				userCheckBox.setEnabled(true);
			}
			else
			{

				userCheckBox.setChecked(false);
				userCheckBox.setEnabled(false);
				passwordCheckBox.setChecked(false);
				passwordCheckBox.setEnabled(false);
				autoLoginCheckBox.setChecked(false);
				autoLoginCheckBox.setEnabled(false);

			}
			// The password checkbox needs a checked user checkbox and a non-empty password. It is
			// only enabled here, never checked automatically.
			if (userCheckBox.isChecked() && pass.length() > 0)
			{
				passwordCheckBox.setEnabled(true);
			}
			else
			{
				passwordCheckBox.setChecked(false);
				passwordCheckBox.setEnabled(false);
				autoLoginCheckBox.setChecked(false);
				autoLoginCheckBox.setEnabled(false);
			}
			if (userCheckBox.isChecked() && passwordCheckBox.isChecked())
			{
				autoLoginCheckBox.setEnabled(true);
			}
			else
			{
				autoLoginCheckBox.setChecked(false);
				autoLoginCheckBox.setEnabled(false);
			}

			// This is the same enable rule that showLoginView applies.
			loginButton.setEnabled(user.length() > 0 && pass.length() > 0);

		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
		{

		}

		@Override
		public void afterTextChanged(final Editable s)
		{

		}
	}

	public final class LoginClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			Log.d(TAG, "LoginButtonClickListener:onClick");
			final FragmentActivity activity = getActivity();
			// Once the fragment is detached, getActivity returns null and the click is ignored.
			if (activity == null)
			{
				return;
			}

			Log.d(TAG, "Input User = " + userInput.getText());

			// Both strings are read on the UI thread before the task starts, so the background
			// thread never touches the EditTexts.
			final String user = userInput.getText().toString();
			final String pass = passInput.getText().toString();
			final ProgressTask progressTask = new ProgressTask(activity, true)
			{
				// This is written in doInBackground and read in onPostExecute, which carries the
				// result across threads. doInBackground itself returns null.
				public boolean loggedIn;

				@Override
				public Object doInBackground(final Object[] params)
				{
					loggedIn = viewModel.authenticate(user, pass);
					return null;
				}

				@Override
				public void onPostExecute(final Object exception)
				{
					// finishTask runs before any dialog is shown. The exception argument is not
					// used.
					finishTask(0);

					final Dialog dialog;

					if (loggedIn)
					{
						loginSucceeded = true;
						dialog = successDialog;
					}
					else
					{
						dialog = failDialog;
					}

					try
					{
						// If the window is gone by the time the task finishes, show can throw; the
						// exception is only printed, and no dialog appears.
						dialog.show();
					}
					catch (final Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			progressTask.execute();
		}
	}
}
