/*
 * Shows car brands as a grouped list, one group per section reported by CarBrandManager, and
 * records the tapped brand on the driver profile cached in CertManager. On a tap the brand name is
 * written to both the car brand and brand fields. CertCarModelActivity is then opened with the
 * section and position indexes as extras so it can look up the same brand. The click handler
 * expects the profile to be cached already, as the car number step does before opening this
 * screen.
 */
package com.zenvetix.tonglou.module.cert.driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.business.CarBrandManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.GroupListViewController;

import java.util.ArrayList;
import java.util.List;

public class CertCarBrandActivity extends CommonActivity {

    private static final String TAG = "CertCarBrandActivity";
    GroupListViewController listViewController;
    private CarBrandManager carBrandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        listViewController = new GroupListViewController(this, (ViewGroup) findViewById(android.R.id.content));
        this.setContentView(listViewController.getView());
        // The listener reads carBrandManager, which is assigned below; this works because clicks
        // can only arrive after onCreate has finished and the list has data.
        listViewController.setEventListener(new GroupListViewController.IGroupListControllerEventListener() {
            @Override
            public void onItemClicked(GroupListViewController controller,
                    int section, int position) {
                Log.i(TAG, "onItemClicked section: " + section + " position:" + position);

                DriverProfileBean driverProfileBean = CertManager.getInstance().getCachedDriverProfile();
                String carBrand = carBrandManager.getCarBrandListForSectionID(section).get(position).getName();
                driverProfileBean.setCarBrand(carBrand);
                driverProfileBean.setBrand(carBrand);

                startCarModelActivity(section, position);
            }
        });

        // The manager must exist before generateListItem runs, since the whole list is built from
        // it.
        carBrandManager = new CarBrandManager(this);
        listViewController.setData(generateListItem());

    }

    /**
     * Builds one ListItem for each section index from 0 to getSectionSize()-1, titled with the
     * section name and holding the brand names in manager order, so a click's (section, position)
     * maps straight back to getCarBrandListForSectionID(section).get(position).
     */
    private List<GroupListViewController.ListItem> generateListItem() {

        List<GroupListViewController.ListItem> groupList = new ArrayList<GroupListViewController.ListItem>();

        int n =  carBrandManager.getSectionSize();

        for (int i=0; i< n; i++ ) {

            List<String> carBrandNames = new ArrayList<String>();
            List<CarBrandManager.CarBrand> sectionCarBrands =
                    carBrandManager.getCarBrandListForSectionID(i);
            for (CarBrandManager.CarBrand carBrand : sectionCarBrands) {
                carBrandNames.add(carBrand.getName());
            }

            GroupListViewController.ListItem listItem = new GroupListViewController.ListItem(carBrandManager.getSectionNameByID(i), carBrandNames);
            groupList.add(listItem);
        }
        return groupList;
    }

    /**
     * Passes indexes rather than the brand itself; the receiving screen creates its own
     * CarBrandManager and resolves the brand from the same indexes, so both managers must list
     * brands in the same order.
     */
    private void startCarModelActivity(int sectionId, int positionId) {

        Intent intent = new Intent(this, CertCarModelActivity.class);

        intent.putExtra("section_id", sectionId);
        intent.putExtra("position_id", positionId);

        this.startActivity(intent);
    }
}
