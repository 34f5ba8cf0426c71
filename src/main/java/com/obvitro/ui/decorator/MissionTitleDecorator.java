/*
 * Passes the title of each incoming mission to the decorator set through onNewTitle, ignoring data
 * that is not an ArrayListWithData and any null mission.
 */
package com.obvitro.ui.decorator;

import com.obvitro.sdk.Mission;
import com.obvitro.ui.util.ArrayListWithData;

public class MissionTitleDecorator extends Deco implements Deco.DataCoordinatorDecorator {

    public MissionTitleDecorator(){
        super();
    }

    @Override
    public void onCoordinatedData(Object data) {
        if (data instanceof ArrayListWithData) {
            Mission mission = (Mission) ((ArrayListWithData) data).getData();
            if( mission != null ){
                getDecorators().onNewTitle(mission.title);
            }
        }
    }
}
