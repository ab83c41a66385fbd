/*
 * Builds and drives a dialog view for editing a list of addresses that must contain "@".
 * onCreateDialogView inflates the layout, finds its widgets by tag and wires them to a
 * StringListAdapter that holds the working list. It must run before setEmailList, setText,
 * getAddEmailList or getRemoveEmailList, which all dereference the widgets or the adapter it
 * creates. setEmailList stores a baseline list, and the two get methods diff the adapter's current
 * list against that baseline. checkStringList and the text watcher recompute whether Add and
 * Delete are enabled after every change.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;

public class StringListPreference {
    private static final String TAG = "StringListPreference";

    /**
     * Baseline set by setEmailList; until then it is empty, so getAddEmailList reports every
     * adapter entry as added.
     */
    private ArrayList<String> mEmailList = new ArrayList<String>();
    private EditText mAddTextView;
    private StringListAdapter mStringListAdapter;
    private TextView mEditAlertText;
    private ListView mListView;

    /**
     * Cast from the constructor's Context and also used to start the contact picker, so the
     * context passed in must be an Activity or the constructor throws ClassCastException.
     */
    private Activity mActivity;
    
    private LayoutInflater mLayoutInflater;
    private Button mAddButton;
    private Button mContactButton;
    private Button mDeleteButton;
    
    /**
     * Read only when onCreateDialogView passes it to the adapter's init, so setTextSize must be
     * called before that.
     */
    private float mTextSize;
    /**
     * Upper bound on the list size for enabling Add; if it is left at 0, Add never becomes
     * enabled.
     */
    private int mMaxListSize;
    
    private View mLayout;
    
    public StringListPreference(Context context) {
        mActivity = (Activity)context;
        mLayoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates with no parent and looks up each widget by the tag strings used in the layout;
     * calling it again replaces every widget field and creates a new, empty adapter.
     */
    protected View onCreateDialogView() {
        mLayout = mLayoutInflater.inflate(R.layout.string_list_regist, null);

        mListView = (ListView)mLayout.findViewWithTag("list");
        mStringListAdapter = new StringListAdapter(mActivity, null);
        mStringListAdapter.init(mTextSize);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row's delete flag; checkStringList then enables Delete if any
                // row is flagged.
                mStringListAdapter.changeFlg(position);
                try {
                    mStringListAdapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                checkStringList();
            }
        });
        mListView.setAdapter(mStringListAdapter);

        mEditAlertText = (TextView)mLayout.findViewWithTag("alert");
        
        mAddButton = (Button)mLayout.findViewWithTag("add");
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setEnabled(false);
        mAddButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The text is trimmed before adding, so input made only of spaces adds nothing.
                String email = mAddTextView.getText().toString().trim();
                if (email.length() > 0) {
                    mStringListAdapter.addString(email);
                    // Clearing the field fires AddExtensionWatcher, which clears the alert and
                    // disables Add; checkStringList then refreshes both buttons.
                    mAddTextView.setText("");
                    checkStringList();
                }
            }
        });
        
        mContactButton = (Button)mLayout.findViewWithTag("add_mail");
        mContactButton.setVisibility(View.VISIBLE);
        mContactButton.setText(mActivity.getString(R.string.add_email_from_contact));
        mContactButton.setEnabled(true);
        mContactButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The picked contact is returned to mActivity's onActivityResult under request
                // code 9, not to this class.
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                // request code 9: contact pick result
                mActivity.startActivityForResult(pickContactIntent, 9);
            }
        });

        mDeleteButton = (Button)mLayout.findViewWithTag("delete");
        mDeleteButton.setVisibility(View.VISIBLE);
        mDeleteButton.setEnabled(false);
        mDeleteButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Flagged texts are collected first and removed afterwards, because removing while
                // walking indices would shift the later rows and skip some of them.
                ArrayList<String> delList = new ArrayList<String>();
                for(int i = 0; i < mStringListAdapter.getCount(); i++) {
                    if (mStringListAdapter.getFlg(i)){
                        delList.add(mStringListAdapter.getText(i));
                    }
                }
                for(int i = 0; i < delList.size(); i++) {
                    mStringListAdapter.removeString(delList.get(i));
                }
                checkStringList();
            }
        });

        mAddTextView = (EditText)mLayout.findViewWithTag("text");
        // The watcher reads mAddButton, mEditAlertText and mStringListAdapter, so it is attached
        // only after they are assigned; the setText("") on the next line already runs through it.
        mAddTextView.addTextChangedListener(new AddExtensionWatcher());
        mAddTextView.setText("");
        
        checkStringList();
        return mLayout;
    }
    
    public void setTextSize(float size) {
        mTextSize = size;
    }
    
    public void setMaxListSize(int maxListSize) {
        mMaxListSize = maxListSize;
    }
    
    /**
     * Does nothing before onCreateDialogView. Add is enabled only while the count is below
     * mMaxListSize and the typed text contains "@" and is not already listed; with mMaxListSize
     * left at 0 it stays disabled here.
     */
    public void checkStringList() {
        if (mStringListAdapter != null) {
            boolean addButtonFlg = false;
            String email = mAddTextView.getText().toString();
            // Example: with mMaxListSize 3 and 3 entries already listed, Add stays disabled even
            // for a new address that contains "@".
            if (mMaxListSize > mStringListAdapter.getCount() && email.contains("@") && !isAlreadyRegistered(email)){
                addButtonFlg = true;
            }
            
            boolean deleteButtonFlg = false;
            // Delete is enabled when at least one row carries its delete flag.
            for(int i = 0; i < mStringListAdapter.getCount(); i++) {
                if (mStringListAdapter.getFlg(i)){
                    deleteButtonFlg = true;
                }
            }
            
            if (mAddButton != null) {
                mAddButton.setEnabled(addButtonFlg);
            }
            if (mDeleteButton != null) {
                mDeleteButton.setEnabled(deleteButtonFlg);
            }
            
            // Redraws the rows so toggled flags and added or removed entries are shown.
            try {
                mStringListAdapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add is enabled only for non-empty text that contains "@", is not listed yet and fits under
     * mMaxListSize. The alert shows the already-registered message only for a duplicate; text
     * without "@" leaves any earlier alert text in place.
     */
    public class AddExtensionWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "LoginTextWatcher:onTextChanged");
            
            Log.d(TAG, "email list size : " + mEmailList.size());
            
            String email = mAddTextView.getText().toString();
            if(email.length() > 0) {
                if(email.contains("@")) {
                    if (!isAlreadyRegistered(email)) {
                        mEditAlertText.setText("");
                        // Example: with mMaxListSize 5 and 4 entries, a new address enables Add;
                        // with 5 entries it stays disabled.
                        mAddButton.setEnabled(mMaxListSize > mStringListAdapter.getCount());
                        return;
                    } else {
                        Log.d(TAG, "already registered.");
                        
                        mEditAlertText.setText(mActivity.getString(R.string.already_registered));
                    }
                } else {
                    Log.d(TAG, "not contains \"@\".");
                }
            } else {
                mEditAlertText.setText("");
            }
            
            // Reached for empty text, text without "@", or a duplicate.
            mAddButton.setEnabled(false);
        }
    }
    
    /**
     * Linear, case-sensitive search over the adapter's current list, so "A@x" and "a@x" count as
     * different.
     */
    private boolean isAlreadyRegistered(String email){
        ArrayList<String> emailList = mStringListAdapter.getStringList();

        boolean existFlg = false;
        for (String s : emailList) {
            if (s.equals(email)){
                existFlg = true;
                break;
            }
        }
        return existFlg;
    }
    
    /**
     * Needs onCreateDialogView first. Stores the list as the baseline, hands it to the adapter and
     * clears the alert and the input; clearing the input fires the watcher.
     */
    public void setEmailList(ArrayList<String> emailList) {
        mEmailList = emailList;

        mStringListAdapter.setStringList(mEmailList);
        try {
            mStringListAdapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        
        mEditAlertText.setText("");
        mAddTextView.setText("");
    }
    
    public void setText(String text) {
        mAddTextView.setText(text);
        // Places the cursor after the inserted text.
        mAddTextView.setSelection(mAddTextView.getText().toString().length());
    }

    /**
     * Returns adapter entries that are absent from the baseline. The inner counter reaches
     * mEmailList.size() only when no baseline entry matched: with baseline [a, b] and adapter [b,
     * c], the result is [c].
     */
    public ArrayList<String> getAddEmailList(){
        ArrayList<String> addEmailList = new ArrayList<String>();

        for (String s : mStringListAdapter.getStringList()) {
            int i = 0;
            for (String ss : mEmailList) {
                if (s.equals(ss)){
                    break;
                }
                i++;
            }
            if (i == mEmailList.size()) {
                addEmailList.add(s);
            }
        }
        return addEmailList;
    }
    
    /**
     * Mirror of getAddEmailList: with baseline [a, b] and adapter [b, c], the result is [a].
     */
    public ArrayList<String> getRemoveEmailList(){
        ArrayList<String> removeEmailList = new ArrayList<String>();
        for (String s : mEmailList) {
            int i = 0;
            for (String ss : mStringListAdapter.getStringList()) {
                if (ss.equals(s)){
                    break;
                }
                i++;
            }
            if (i == mStringListAdapter.getStringList().size()) {
                removeEmailList.add(s);
            }
        }
        return removeEmailList;
    }
}
