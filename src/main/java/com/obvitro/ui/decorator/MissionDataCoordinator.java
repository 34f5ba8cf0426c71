/*
 * Turns a Mission into the flat list of rows for a mission screen and hands it to
 * updateCoordinatedData. While the scope is active it observes the mission named by the missionId
 * argument. When data and UI are ready it adds, in order, a status banner and the text blocks,
 * then either a header with a sample photo grid for open or expired missions, or contender
 * sections for completed ones. Each row type derives its id from a string, so the same content
 * keeps its id across rebuilds.
 */
package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.PluralsRes;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.observable.ObservableMission2;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.layoutId.VTODataCoordinator;
import com.obvitro.ui.util.ArrayListWithData;

import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;

public class MissionDataCoordinator extends VTODataCoordinator {

    /**
     * Banner row whose id comes from its fixed id string, so rebuilding for the same status gives
     * the same id.
     */
    public static final class MBanner implements ListAdapterDecorator.Identifiable {
        public String id;
        public String text;

        @Override
        public long id() {
            return Math.abs(id.hashCode());
        }
    }

    public static final class MText implements ListAdapterDecorator.Identifiable {
        /**
         * ARGB ints: opaque white, and black at alpha 0x0A of 0xFF, a faint gray tint.
         */
        public static final int WHITE_BG = 0xFFFFFFFF;
        public static final int GRAY_BG = 0x0A000000;
        public String id;
        public String headline;
        public String subline;
        public int bottomPadding;
        public int bgColor;

        public MText() {
            // Stays 24dp unless the caller changes it, as the visual inspiration header does with
            // 16dp.
            bottomPadding = Tools.dp2px(24);
        }

        @Override
        public long id() {
            return Math.abs(id.hashCode());
        }
    }

    public static final class MGrid implements ListAdapterDecorator.Identifiable {
        public GridSpanSizeLookup.GridData gridData;
        public Photo photo;
        public Mission mission;
        public int spanSize;

        @Override
        public long id() {
            // The "grid:" and "photo:" prefixes give one photo different ids as a grid cell and as
            // a contender.
            return Math.abs(("grid:" + photo.id).hashCode());
        }
    }

    public static final class MContender implements ListAdapterDecorator.Identifiable {
        public Photo photo;
        public Mission mission;
        public int width;

        @Override
        public long id() {
            return Math.abs(("photo:" + photo.id).hashCode());
        }
    }

    String missionId;
    ObservableMission2 observableMission;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        missionId = getDecorated().getArguments().getString("NavIntent.key.missionId");

        // Observation starts only when the arguments carry a non-empty mission id; otherwise
        // observableMission stays null.
        if (!TextUtils.isEmpty(missionId)) {
            observableMission = new ObservableMission2(this, missionId);
            observableMission.enter();
        }
    }

    @Override
    protected void onExitScope() {
        // Observation stops before the parent scope exits, and clearing the field makes a later
        // exit do nothing here.
        if (observableMission != null) {
            observableMission.exit();
            observableMission = null;
        }
        super.onExitScope();
    }

    @Override
    protected void onDataProvidedAndUiReady(Object data, Object extraData) {
        // contentWidth is containerWidth scaled by a fraction resource; e.g. 1200 px with a
        // fraction of 0.8 gives 960.
        int contentWidth = (int) (containerWidth * getDecorated().activity().getResources().getFraction(R.dimen.tablet_content_width, 1, 1));
        ArrayListWithData<Object, Mission> newData = new ArrayListWithData<>();

        // Anything but a Mission in extraData yields an empty list, which is still passed on.
        if (extraData instanceof Mission) {
            Mission M = (Mission) extraData;
            newData.setData(M);

            MBanner banner = assembleBanner(M);
            if (banner != null) {
                newData.add(banner);
            }
            newData.addAll(assembleText(M));
            // Open and expired missions show a sample photo grid and completed ones show contender
            // sections; any other status shows only the banner and text.
            if ("OPEN".equals(M.status) || "EXPIRED".equals(M.status)) {
                MText header = new MText();
                header.id = "visual inspiration";
                header.headline = App.the().getResources().getString(R.string.visual_inspiration);
                header.subline = null;
                header.bgColor = MText.WHITE_BG;
                header.bottomPadding = Tools.dp2px(16);
                newData.add(header);
                // The grid is laid out across the full containerWidth, with contentWidth passed as
                // its second size.
                newData.addAll(assembleGrid(M, M.samplePhotos, containerWidth, contentWidth));
            }
            if ("COMPLETED".equals(M.status)) {
                // Sections appear in the order grand prize, winners, finalists, and an empty or
                // null photo list adds nothing.
                assembleContenders(M, newData, M.grandprizePhotos, R.plurals.mission_grand_prize_winners, contentWidth);
                assembleContenders(M, newData, M.winnerPhotos, R.plurals.mission_winners, contentWidth);
                assembleContenders(M, newData, M.runnerupPhotos, R.plurals.mission_finalists, contentWidth);
            }
        }

        updateCoordinatedData(newData);
    }

    /**
     * Picks one banner by status: OPEN only with market photos, then EXPIRED, then COMPLETED; any
     * other case, including OPEN without market photos, gives null.
     */
    public static MBanner assembleBanner(Mission M) {
        Resources res = App.the().getResources();
        if ("OPEN".equals(M.status) && M.marketPhotos) {
            MBanner banner = new MBanner();
            banner.id = "mission status market";
            banner.text = res.getString(R.string.market_mission);
            return banner;
        }
        if ("EXPIRED".equals(M.status)) {
            MBanner banner = new MBanner();
            banner.id = "mission status expired";
            banner.text = res.getString(R.string.mission_status_expired);
            return banner;
        }
        if ("COMPLETED".equals(M.status)) {
            MBanner banner = new MBanner();
            banner.id = "mission status completed";
            banner.text = res.getString(R.string.mission_status_completed);
            return banner;
        }
        return null;
    }

    public static List<MText> assembleText(Mission M) {
        ArrayList<MText> data = new ArrayList<>();
        Resources res = App.the().getResources();
        // Brief and terms are hidden once a mission is completed, while recap and prize show
        // whenever present. Example: a completed mission with brief, recap and prize yields recap,
        // then prize.
        boolean completed = "COMPLETED".equals(M.status);

        if (!TextUtils.isEmpty(M.brief) && !completed) {
            MText text = new MText();
            text.id = "brief";
            text.headline = res.getString(R.string.mission_brief);
            text.subline = M.brief;
            text.bgColor = MText.WHITE_BG;
            data.add(text);
        }
        if (!TextUtils.isEmpty(M.recap)) {
            MText text = new MText();
            text.id = "recap";
            text.headline = res.getString(R.string.mission_recap);
            text.subline = M.recap;
            text.bgColor = MText.WHITE_BG;
            data.add(text);
        }
        if (!TextUtils.isEmpty(M.prize)) {
            MText text = new MText();
            text.id = "prize";
            text.headline = res.getString(R.string.mission_reward);
            text.subline = M.prize;
            // Prize and terms use the gray background, brief and recap the white one.
            text.bgColor = MText.GRAY_BG;
            data.add(text);
        }
        if (!TextUtils.isEmpty(M.terms) && !completed) {
            MText text = new MText();
            text.id = "terms";
            text.headline = res.getString(R.string.mission_terms);
            text.subline = M.terms;
            text.bgColor = MText.GRAY_BG;
            data.add(text);
        }
        return data;
    }

    public static List<MGrid> assembleGrid(Mission M, List<Photo> photos, int width, int height) {
        Resources r = App.the().getResources();
        // The base row height is the grid_base_height dimension less 1dp.
        float defaultHeight = r.getDimension(R.dimen.grid_base_height) - Tools.dp2px(1);
        GridSpanSizeLookup vSSL = new GridSpanSizeLookup(
                width,
                height - 0,
                defaultHeight,
                Tools.dp2px(4),
                Tools.dp2px(4)
        );
        // The lookup is computed over all photos first, and getSpanSize and getData then read the
        // result per index, so recalculate must come before the loop.
        vSSL.recalculate(photos);
        List<MGrid> data = new ArrayList<>();
        int photosSize = photos.size();
        // One MGrid per photo, in list order, each carrying the mission.
        for (int i = 0; i < photosSize; i++) {
            Photo photo = photos.get(i);
            MGrid newObj = new MGrid();
            newObj.photo = photo;
            newObj.spanSize = vSSL.getSpanSize(i);
            newObj.gridData = vSSL.getData(i);
            newObj.mission = M;
            data.add(newObj);
        }
        return data;
    }

    public static void assembleContenders(Mission M, ArrayList data, List<Photo> photos, @PluralsRes int headlineRes, int width) {
        // Nothing is added, not even the headline, when there are no photos.
        if (data == null || photos == null || photos.size() == 0) return;

        MText text = new MText();
        // The plural form follows the photo count, and the resulting text also serves as the row
        // id.
        text.headline = App.the().getResources().getQuantityString(headlineRes, photos.size());
        text.subline = null;
        text.bgColor = MText.WHITE_BG;
        text.id = text.headline;
        data.add(text);

        for (Photo photo : photos) {
            MContender contender = new MContender();
            contender.photo = photo;
            contender.mission = M;
            // Every contender row gets the same width, the content width passed in.
            contender.width = width;
            data.add(contender);
        }
    }
}
