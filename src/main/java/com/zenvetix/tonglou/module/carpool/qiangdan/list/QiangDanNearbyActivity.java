/*
 * Full-screen list of nearby carpool demands built from a single list controller of type Nearby.
 * The controller's loading events drive the action bar spinner, a tapped demand opens its detail
 * screen, and the list is refreshed each time the activity starts.
 */
package com.zenvetix.tonglou.module.carpool.qiangdan.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

public class QiangDanNearbyActivity extends CommonActivity {
    QiangDanListController controller = new QiangDanListController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.setEventListener(new QiangDanListController.IQiangDanListControllerEventListener() {

            @Override
            public void showLoading() {
                showActionbarLoading();
            }

            @Override
            public void hideLoading() {
                hideActionbarLoading();
            }

            @Override
            public void onItemClicked(CarpoolDemandBean demand) {
                FlowUtil.startQiangDanDetail(getActivity(), demand);
            }
        });
        // The content container only supplies layout parameters for inflation; the returned view
        // is then set as the whole content.
        View view = controller.getView(this, (ViewGroup) findViewById(android.R.id.content), QiangDanListController.QiangDanType.Nearby);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches the nearby ids each time the screen becomes visible, including on return from
        // the detail screen.
        controller.refresh();
    }
}
