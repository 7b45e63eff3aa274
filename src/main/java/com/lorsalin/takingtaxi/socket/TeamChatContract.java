package com.lorsalin.takingtaxi.socket;

import com.amap.api.navi.model.AMapNaviPath;
import com.lorsalin.takingtaxi.model.IMMessage;
import com.lorsalin.takingtaxi.model.TeamMember;
import com.lorsalin.takingtaxi.vo.SingleTextMsg;
import com.lorsalin.takingtaxi.vo.SingleVoiceMsg;

import java.util.List;

/**
 * The chat screens (View) and TeamChatPresenter (Presenter).
 */
public interface TeamChatContract {
    interface View {
        void setMsg(List<IMMessage> messages);

        void setMember(List<TeamMember> members);

        void setRoutePath(AMapNaviPath path);

        void setStatuGreen();

        void startCamera();

        void selectPhoto();
    }

    interface Presenter {
        void obtainMsg(SingleTextMsg msg, int type, String userName);

        void obtainMsgTeam(SingleTextMsg msg, int type, String name);

        void audioMsg(SingleVoiceMsg msg, String userName);

        void obtainMember();

        void calculateDriveRoute();

        void showPhotoPop();

        void removeAMapNaviListener();
    }
}
