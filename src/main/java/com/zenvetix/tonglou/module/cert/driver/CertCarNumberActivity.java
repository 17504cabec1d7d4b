/*
 * Collects the car's licence plate as a province abbreviation plus a typed number, stores the
 * combined string on the driver profile cached in CertManager, then opens the car brand step. The
 * abbreviation defaults to the one for the user's home-zone province and can be changed from a
 * popup. selectedProvince is an index into CityManager's list of abbreviations, shared by
 * updateUi, the popup and the commit handler. On start the screen queries the current user's
 * driver profile, creating an empty one if none is cached or pre-filling the number field from the
 * stored licence. The commit button exists only after the options menu has been built.
 */
package com.zenvetix.tonglou.module.cert.driver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.CityManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.ViewUtil;

public class CertCarNumberActivity extends CommonActivity {

    private static final String TAG = "CertCarNumberActivity";
    
    private EditText carNumberEditText;
    private TextView briefName;

    /**
     * Index into CityManager.getBriefNames(); starts at 0 and is replaced by the home province's
     * index when a non-empty abbreviation is found for it.
     */
    private int selectedProvince = 0;
    private View commitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cert_car_number);
        carNumberEditText = (EditText) this.findViewById(R.id.input_car_number_edit_text);
        briefName = (TextView) findViewById(R.id.briefName);

        String province = ContextManager.getInstance().getHomeZone().getProvince();

        if ( province != null && province.length() > 0 ) {
            String provinceBriefName = CityManager.getInstance().getBriefName(province);
            if (provinceBriefName != null && provinceBriefName.length() > 0) {
                selectedProvince = CityManager.getInstance().getBriefNames().indexOf(provinceBriefName);
            }
        }

        ViewUtil.showSoftKeyboard(this.getActivity(), carNumberEditText);
        // Each text change re-runs updateUi, which refreshes the abbreviation label and the commit
        // button's enabled state.
        carNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                
            }
            
            @Override
            public void afterTextChanged(Editable s) {

                updateUi();
            }
        });

        // The listener is called whether or not the query succeeded, so the fallback to an empty
        // profile below also covers a failed query.
        CertManager.getInstance().queryCurrentUserDriverProfile(this, false, new AbstractManager.INetworkDataListener<DriverProfileBean>() {
            @Override
            public void actionFinish(boolean actionSucess, DriverProfileBean data,
                                     HttpResponse httpResponse) {

                if (actionSucess) {
                    Log.i(TAG, "DriverProfile instance is existing: " + (CertManager.getInstance().getCachedDriverProfile()!=null?"yes":"no"));
                }

                // A missing cached profile is replaced with a new empty one so that later steps
                // have an object to write fields into.
                if (CertManager.getInstance().getCachedDriverProfile() == null) {

                    CertManager.getInstance().setDriverProfile(new DriverProfileBean());

                } else {
                    // The view update is posted with runOnUiThread; setting the text also fires
                    // the text watcher, which updates the commit button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CertManager.getInstance().getCachedDriverProfile().getCarLicense() != null) {

                                // cut off the brief name of province part
                                String carLicense = CertManager.getInstance().getCachedDriverProfile().getCarLicense().substring(1);
                                // For example, a stored licence made of an abbreviation followed
                                // by A12345 fills the field with A12345.
                                carNumberEditText.setText(carLicense);

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the abbreviation at selectedProvince, so the index must lie within getBriefNames().
     * The null check on commitButton covers calls made before onCreateOptionsMenu, such as those
     * from the text watcher.
     */
    private void updateUi() {

        // update brief name
        String provinceBriefName = CityManager.getInstance().getBriefNames().get(selectedProvince);
        briefName.setText(provinceBriefName);

        // enable the commit button only when more than one character is entered
        if (commitButton != null) {
            // For example, one character leaves the button disabled and two characters enable it.
            commitButton.setEnabled(carNumberEditText.length() > 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // addActionbarTextMenu returns the view that acts as the commit button; keeping it lets
        // updateUi toggle its enabled state.
        commitButton = ViewUtil.addActionbarTextMenu(menu, getString(R.string.next_step), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String carNumber = carNumberEditText.getText().toString();
                String cn = CityManager.getInstance().getBriefNames().get(selectedProvince);
                DriverProfileBean driverProfileBean = CertManager.getInstance().getCachedDriverProfile();
                // Creates and caches a profile here as well, in case the query callback has not
                // yet set one.
                if (driverProfileBean == null) {
                    driverProfileBean = new DriverProfileBean();
                    CertManager.getInstance().setDriverProfile(driverProfileBean);
                }
		        // The licence is the abbreviation immediately followed by the typed text, with no
		        // separator; the substring(1) in the query callback strips that one leading
		        // character when reloading.
		        String carLicence = cn + carNumber;
                Log.i(TAG, "licenseNumber: " + carLicence);
                driverProfileBean.setCarLicense(carLicence);

                Intent intent = new Intent(CertCarNumberActivity.this,CertCarBrandActivity.class);
                CertCarNumberActivity.this.startActivity(intent);

            }
        });


        // Runs once the button exists so that its enabled state matches any text already typed.
        updateUi();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The popup lists getBriefNames() in order, so the chosen index 'which' can be stored directly
     * as selectedProvince and read back by updateUi and the commit handler.
     */
    public void onProvinceButtonClicked(View v) {

        ViewUtil.showPopupMenu(this.getActivity(), "请选择", CityManager.getInstance().getBriefNames(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedProvince = which;
                updateUi();
            }
        });
        
    }

}
