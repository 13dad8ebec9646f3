/*
 * Supplies the profile page's data. loadItems turns a string-array resource into rows numbered -1,
 * -2 and so on, adds a wish row with id -4 when ads are enabled, and hands the list to the view.
 * loadSeeks passes the saved wishes on under the same ads condition.
 */
package cn.ixtatia.bookkeeping.android.mine;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.data.bean.MineItemBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import java.util.ArrayList;
import java.util.List;

public class MinePresenter implements MineContract.Presenter {

    private MineContract.View view = null;

    public MinePresenter(MineContract.View view) {
        this.view = view;
    }

    @Override
    public void loadSeeks() {
        if (PreferenceRepository.INSTANCE.showAd()) {
            view.showSeeks(PreferenceRepository.INSTANCE.getSeekList());
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void loadItems() {
        List<MineItemBean> list = new ArrayList<>();
        String[] titles = BookkeepingApplication.getInstance().getResources().getStringArray(R.array.mine_normal_item_title);
        // The decrement comes before setId, so the first row gets -1; for example, a three-title
        // array yields -1, -2, -3.
        int id = 0;
        for (String title : titles) {
            MineItemBean bean = new MineItemBean();
            id -= 1;
            bean.setId(id);
            bean.setTitle(title);
            list.add(bean);
        }

        if (PreferenceRepository.INSTANCE.showAd()) {
            // add my seek item
            MineItemBean seeks = new MineItemBean();
            seeks.setId(-4L);
            seeks.setTitle("我的心愿");
            list.add(seeks);
        }

        if (view != null) {
            view.showItems(list);
        }
    }
}
