/*
 * Pairs the location picker's presenter and view. The presenter takes a location, keyword searches
 * and page requests, and the view receives a full list, appended pages and whether more pages may
 * be loaded.
 */
package cn.ixtatia.bookkeeping.android.ui.location;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.AddressInfoBean;

import com.tencent.map.geolocation.TencentLocation;

import java.util.List;

public class LocationContract {
	interface LocationPresenter extends BasePresenter {

		void start();

		void loadMore();

		void updateLocation(String location);

		void searchKeyword(String keyword);

        void onLocationReceived(TencentLocation tencentLocation);
    }

	interface LocationView extends BaseView {

		void setLoadMoreEnabled(boolean isEnabled);

		void showAddresses(List<AddressInfoBean> addresses);

		void appendAddresses(List<AddressInfoBean> addresses);
	}
}
