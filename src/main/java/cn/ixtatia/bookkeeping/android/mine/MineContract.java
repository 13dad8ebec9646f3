/*
 * Declares the two interfaces that link the profile screen and its presenter: the presenter loads
 * menu rows and saved wishes, and the view receives each of them as a list.
 */
package cn.ixtatia.bookkeeping.android.mine;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.MineItemBean;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;

import java.util.List;

public class MineContract {

    interface Presenter extends BasePresenter {

        void loadItems();

        void loadSeeks();
    }

    interface View extends BaseView {

        void showItems(List<MineItemBean> itemList);

        void showSeeks(List<SeekBean> list);
    }
}
