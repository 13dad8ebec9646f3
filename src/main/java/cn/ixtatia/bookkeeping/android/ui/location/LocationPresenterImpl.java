/*
 * Turns a location or a keyword into pages of AddressInfoBean rows for the view, fetched through
 * the book service. It fetches either nearby places around a "lat,lng" location or keyword matches
 * filtered to a radius of 1000 around it. The first page is prefixed with a no-location row (id
 * "-2"), and nearby results also get a city row (id "-1"). The paged requests share location,
 * keyword, page and loading: an empty keyword makes loadMore continue the nearby list, and loading
 * lets only one request run at a time. Results are handled on the main thread and reach the view
 * only while it is attached.
 */
package cn.ixtatia.bookkeeping.android.ui.location;

import android.text.TextUtils;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.data.bean.AddressInfoBean;
import cn.ixtatia.bookkeeping.data.bean.GenocoderSearchBean;
import cn.ixtatia.bookkeeping.data.bean.GeocoderBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;

public class LocationPresenterImpl implements LocationContract.LocationPresenter {
	private static final String API_KEY = "YOUR_TENCENT_MAP_KEY";
	private LocationContract.LocationView view;

	/**
	 * Set before a paged request starts and cleared in its callbacks. While it is true, loadMore
	 * does nothing, and location or keyword changes only update state.
	 */
	private boolean loading = false;
	/**
	 * 1-based page of the current mode; page 1 replaces the view's list and later pages are
	 * appended.
	 */
	private int page = 1;
	private String location = "";

	private String keyword = "";

	public LocationPresenterImpl(LocationContract.LocationView view) {
		this.view = view;
	}

	@Override
	public void loadMore() {
		if (!loading) {
			loading = true;
			// The page is advanced before the request, and a failed request steps it back.
			page++;
			if (TextUtils.isEmpty(keyword)) {
				loadNearby();
			} else {
				loadSearch();
			}
		}
	}

	private void loadNearby() {
		// With page 2 the params read "radius=1000;page_size=20;page_index=2;policy=1".
		ApiFactory.INSTANCE
				.getBookService()
				.loadLocation(location, "1", buildNearbyParams(), API_KEY)
				.subscribeOn(Schedulers.io())
				.map(new Function<GeocoderBean, List<AddressInfoBean>>() {
					@Override
					public List<AddressInfoBean> apply(GeocoderBean geocoderBean) throws Exception {
						List<AddressInfoBean> addressInfoBeans = new ArrayList<>();
						for (GeocoderBean.ResultBean.PoisBean poisBean : geocoderBean.getResult().getPois()) {
							AddressInfoBean addressInfoBean = new AddressInfoBean();
							addressInfoBean.setId(poisBean.getId());
							addressInfoBean.setAddress(poisBean.getAddress());
							addressInfoBean.setTitle(poisBean.getTitle());
							addressInfoBeans.add(addressInfoBean);
					    }
						    // Both rows are inserted at index 0, so the no-location row ends up
						    // first: places [A, B] become [no location, city, A, B].
						    if (page == 1) {
								AddressInfoBean poiBeanCity = new AddressInfoBean();
								poiBeanCity.setId("-1");
								poiBeanCity.setTitle(geocoderBean.getResult().getAddress_component().getCity());
								addressInfoBeans.add(0, poiBeanCity);
								addressInfoBeans.add(0, createNullAddress());
						}
						return addressInfoBeans;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSubscriber<List<AddressInfoBean>>() {
				    @Override
				    public void onNext(List<AddressInfoBean> addressInfoBeans) {
						if (view != null) {
							// The threshold matches page_size 20 and the count includes the added
							// rows, so a first page of 18 places plus 2 extra rows already enables
							// more.
							if (addressInfoBeans != null && addressInfoBeans.size() >= 20) {
								view.setLoadMoreEnabled(true);
							} else {
								view.setLoadMoreEnabled(false);
							}
							if (page == 1) {
								view.showAddresses(addressInfoBeans);
							} else {
								view.appendAddresses(addressInfoBeans);
							}
							loading = false;
						}
					}
					@Override
				    public void onError(Throwable e) {
					    LogUtil.log("address error : " + e.getMessage());
						// A failed later page keeps the list and is asked for again on the next load.
						if (page == 1) {
							showEmptyState();
						} else {
							page--;
						}
						loading = false;
					}
					@Override
				    public void onComplete() {
				}
			});
	}

	/**
	 * Leaves the view with only the no-location row and no further paging.
	 */
	private void showEmptyState() {
		if (null != view) {
			view.setLoadMoreEnabled(false);
			List<AddressInfoBean> addresses = new ArrayList<>();
			addresses.add(createNullAddress());
			view.showAddresses(addresses);
		}
	}

	@Override
	public void updateLocation(String location) {
		// A new location starts a fresh nearby list: the keyword is dropped and the page reset. If
		// a request is already running, the state changes but no request is started.
		this.location = location;
		page = 1;
		keyword = "";
		if (TextUtils.isEmpty(location)) {
			showEmptyState();
		} else if (!loading) {
			loading = true;
			loadNearby();
		}
	}

	@Override
	public void searchKeyword(String keyword) {
		// An empty keyword shows a message and leaves the current list and state unchanged.
		if (TextUtils.isEmpty(keyword)) {
			view.showMessage("请输入搜索关键词！");
			return;
		}
		this.keyword = keyword;
		page = 1;
		if (!loading) {
			loading = true;
			loadSearch();
		}
	}

	/**
	 * The adapter shows id "-2" as the no-location row.
	 */
	private AddressInfoBean createNullAddress() {
		AddressInfoBean addressInfoBean = new AddressInfoBean();
		addressInfoBean.setId("-2");
		return addressInfoBean;
	}

	private String buildNearbyParams(){
		return "radius=1000;page_size=20;page_index="+page+";policy=1";
	}

	/**
	 * With location "39.9,116.4" this gives "nearby(39.9,116.4,1000)".
	 */
	public String buildNearbyFilter() {
	    return "nearby("+this.location+",1000)";
	}

	@Override
	public void start() {

	}

	@Override
	public void detachView() {
		// Pending responses check for a null view and then skip their updates.
		view = null;
	}

	@Override
	public void onLocationReceived(TencentLocation tencentLocation) {
		if (tencentLocation == null) {
			showEmptyState();
		}else {
			Flowable.just(tencentLocation).subscribeOn(Schedulers.io()).map(new Function<TencentLocation, List<AddressInfoBean>>() {
				@Override
				public List<AddressInfoBean> apply(TencentLocation tencentLocation) throws Exception {
					List<AddressInfoBean> addressInfoBeans = new ArrayList<>();
					AddressInfoBean poiBeanCity = new AddressInfoBean();
					poiBeanCity.setId("-1");
					poiBeanCity.setTitle(tencentLocation.getCity());
					addressInfoBeans.add(poiBeanCity);
					for (TencentPoi poi: tencentLocation.getPoiList()) {
						AddressInfoBean addressInfoBean = new AddressInfoBean();
						addressInfoBean.setId(poi.getUid());
						addressInfoBean.setAddress(poi.getAddress());
						addressInfoBean.setTitle(poi.getName());
						addressInfoBeans.add(addressInfoBean);
					}
					return addressInfoBeans;
				}
			}).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DisposableSubscriber<List<AddressInfoBean>>() {
						@Override
						public void onNext(List<AddressInfoBean> addressInfoBeans) {
							if (view != null) {
								addressInfoBeans.add(0,createNullAddress());
								view.setLoadMoreEnabled(false);
								view.showAddresses(addressInfoBeans);
							}
						}

						@Override
						public void onError(Throwable t) {
							LogUtil.log("address error : " + t.getMessage());
							showEmptyState();
						}

						@Override
						public void onComplete() {
						}
					});
		}
	}

	/**
	 * Search uses page size 20 and the same page counter. Only the no-location row is added to
	 * page 1, so 19 matches plus that row enable more.
	 */
	private void loadSearch() {
		ApiFactory.INSTANCE
				.getBookService()
				.searchLocation(keyword, buildNearbyFilter(), 20, page, API_KEY)
				.subscribeOn(Schedulers.io())
				.map(new Function<GenocoderSearchBean, List<AddressInfoBean>>() {
					@Override
					public List<AddressInfoBean> apply(GenocoderSearchBean searchBean) throws Exception {
						List<AddressInfoBean> addressInfoBeans = new ArrayList<>();
						for (GenocoderSearchBean.DataBean poiBean : searchBean.getData()) {
							AddressInfoBean addressInfoBean = new AddressInfoBean();
							addressInfoBean.setId(poiBean.getId());
							addressInfoBean.setAddress(poiBean.getAddress());
							addressInfoBean.setTitle(poiBean.getTitle());
							addressInfoBeans.add(addressInfoBean);
					    }
						if (page == 1) {
							addressInfoBeans.add(0, createNullAddress());
						}
						return addressInfoBeans;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSubscriber<List<AddressInfoBean>>() {
					@Override
					public void onNext(List<AddressInfoBean> addressInfoBeans) {
						if (view != null) {
							if (addressInfoBeans != null && addressInfoBeans.size() >= 20) {
								view.setLoadMoreEnabled(true);
							} else {
								view.setLoadMoreEnabled(false);
							}
							if (page == 1) {
								view.showAddresses(addressInfoBeans);
							} else {
								view.appendAddresses(addressInfoBeans);
							}
							loading = false;
						}
					}

					@Override
					public void onError(Throwable e) {
						LogUtil.log("address error : " + e.getMessage());
						// A failed first page falls back to the empty state, while a later page is
						// stepped back so the next load asks for it again.
						if (page == 1) {
							showEmptyState();
						} else {
							page--;
						}
						loading = false;
					}

					@Override
					public void onComplete() {

					}
				});
	}
}
