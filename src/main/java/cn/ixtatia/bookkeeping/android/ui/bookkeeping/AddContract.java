/*
 * Pairs the form screen for entering a bookkeeping record with its presenter. The screen forwards
 * each edited field to the presenter's setters, and the presenter pushes values back through the
 * view's show and fill methods. Both interfaces extend the shared base view and presenter types.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.AddressInfoBean;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.enums.FlowType;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.Calendar;
import java.util.List;

public class AddContract {

    /**
     * Callbacks the presenter uses to fill the form and report the result of submit().
     */
    interface AddView extends BaseView {

        void fillBookkeeping(BookkeepingBean bookkeepingBean);

        void showAddress(AddressInfoBean addressInfoBean);

        void showCategory(CategoryBean categoryBean);

        void showContent(String content);

        void showSelectedBook(BookBean book);

        void showTime(String time);

        void refreshImages();

        void showCategoryPages(List<CategoryFragment> pages);

        void closePage();
    }

    /**
     * Holds the form state. Each setter stores one field, and the getters let the screen read back
     * the current calendar, book, image paths and type. submit acts on whatever the setters have
     * stored so far.
     */
    interface AddPresenter extends BasePresenter {

        void setImages(List<LocalMedia> imageList);

        void setCategory(CategoryBean categoryBean);

        void removeImage(int position);

        void loadCategories();

        void setBookType(FlowType type);

        void setAmount(String money);

        void setNote(String content);

        void setLocation(String city, String address);

        void submit();

        void setTimeText(String timeText);

        Calendar getCalendar();

        BookBean getBook();

        List<String> getImageList();

        String getType();

        void initData();

    }

}
