/*
 * Lists the models of one car brand, with one group per model holding that model's sub-model
 * names, and stores the tapped sub-model as the car type on the cached driver profile. After
 * storing it, the screen moves on to the driver photo upload step through FlowUtil. The brand is
 * found from the section_id and position_id extras sent by CertCarBrandActivity, and the window
 * title is set to the brand name.
 */
package com.zenvetix.tonglou.module.cert.driver;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.business.CarBrandManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.GroupListViewController;
import com.zenvetix.tonglou.util.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class CertCarModelActivity extends CommonActivity {

    private static final String TAG = "CertCarModelActivity";
    GroupListViewController listViewController;
    private CarBrandManager carBrandManager;
    /**
     * Set by generateListItem and read by the click handler to map a tapped (section, position)
     * back to a sub-model name.
     */
    private CarBrandManager.CarBrand mCarBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        listViewController = new GroupListViewController(this, (ViewGroup) findViewById(android.R.id.content));
        this.setContentView(listViewController.getView());
        // Taps can only occur when groups were generated, which requires mCarBrand to be non-null,
        // so the handler reads it directly.
        listViewController.setEventListener(new GroupListViewController.IGroupListControllerEventListener() {
            @Override
            public void onItemClicked(GroupListViewController controller,
                    int section, int position) {
                Log.i(TAG, "onItemClicked section: " + section + " position:" + position);

                // Section indexes the model list and position indexes that model's sub-models, in
                // the same order the groups were built; for example, section 1, position 0 is the
                // first sub-model of the second model.
                String carType = mCarBrand.getModelList().get(section).getSubModelList().get(position);
                DriverProfileBean driverProfileBean = CertManager.getInstance().getCachedDriverProfile();
                driverProfileBean.setCarType(carType);

                FlowUtil.startCertDriverUploadPhoto(CertCarModelActivity.this);

            }
        });

        carBrandManager = new CarBrandManager(this);
        listViewController.setData(generateListItem());

    }

    private List<GroupListViewController.ListItem> generateListItem() {

        List<GroupListViewController.ListItem> groupList = new ArrayList<GroupListViewController.ListItem>();

        // Without extras the list stays empty and mCarBrand stays null; a missing key reads as 0
        // from getInt.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            int sectionId = extras.getInt("section_id");
            int positionId = extras.getInt("position_id");

            Log.i(TAG, "Section ID: "+sectionId + " positionId: "+positionId);

            mCarBrand = carBrandManager.getCarBrandListForSectionID(sectionId).get(positionId);

            if (mCarBrand != null ) {

                this.setTitle(mCarBrand.getName());

                List<CarBrandManager.CarModel> lm = mCarBrand.getModelList();
                for (CarBrandManager.CarModel cm: lm) {

                    // Copies the sub-model names into a new list that is handed to the list item.
                    List<String> modelNames = new ArrayList<String>(cm.getSubModelList());

                    GroupListViewController.ListItem listItem = new GroupListViewController.ListItem(cm.getName(), modelNames);
                    groupList.add(listItem);
                }
            }

        }

        return groupList;
    }

}
