/*
 * Hosts a single fragment, supplied by the subclass through onCreatePane, in the root container.
 * Its title comes from the intent's EXTRA_TITLE, and the intent extras are merged into the
 * fragment's arguments. When the activity is recreated, the existing fragment is found again by
 * its tag rather than created anew.
 */
package com.vallavel.adeptsports.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vallavel.adeptsports.R;

public abstract class SimpleSinglePaneActivity extends BaseActivity  {
    private Fragment mFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
       
        setActionBarTitle("");
        getActionBar().setDisplayShowTitleEnabled(false);
        if(getIntent().hasExtra(Intent.EXTRA_TITLE)){
        	 setActionBarTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }else{
        	setActionBarTitle("");
        }
       
        if (savedInstanceState == null) {
        
            mFragment = onCreatePane();
            Bundle activityArgs = intentToFragmentArguments(getIntent()); 
            
            // The pane's own arguments are reused when present. putAll then overwrites any keys
            // they share with the intent-derived bundle, so the intent values win.
            Bundle args = new Bundle(); 
            if (mFragment != null && mFragment.getArguments() != null) 
            { 
                args = mFragment.getArguments();  
            } 
            if (activityArgs != null && activityArgs.size() > 0) 
            { 
                args.putAll(activityArgs); 
            } 
             // onCreatePane must return a non-null fragment, since its arguments are set
             // unconditionally here.
             mFragment.setArguments(args); 
         
             getSupportFragmentManager().beginTransaction()
             .add(R.id.root_container, mFragment, "single_pane")
             .commit();  
        
        } else {
            
            // The tag must match the one used in the add transaction above.
            mFragment = getSupportFragmentManager().findFragmentByTag("single_pane");
        } 
        
    }    
    public Fragment getFragment() {
        return mFragment;
    }
    protected abstract Fragment onCreatePane();
    
}
