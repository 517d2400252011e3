/*
 * Looks up the hub button in HubConstant.mainActivity by its resource name and hands it to
 * Dashboard.attachHubIcon. Each click then opens the dashboard's home tab on the UI thread. When
 * the layout has no such button, nothing happens.
 */
package com.daldavel.hub.activity;

import android.view.View;
import android.widget.ImageButton;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;

class HubIconAttacher implements Runnable {

  @Override
  public void run() {
    ImageButton hubicon = (ImageButton) HubConstant.mainActivity.findViewById(Resource.R("R.id.com2ushubbutton"));
    if (hubicon != null) {
      Dashboard.attachHubIcon(hubicon);
      hubicon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HubConstant.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Dashboard.open(Dashboard.TAB_HOME);
            }
          });
        }
      });
    }
  }
  
}
