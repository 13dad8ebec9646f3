/*
 * Drives the add/edit entry screen. It holds a BookkeepingBean under construction and collects the
 * amount, note, time, location, category and image paths from the view. On submit it validates the
 * input, uploads images one at a time to OSS, then adds or edits the entry through BookRepository.
 * Categories for the selected book and flow type are fetched, split into pages of at most ten and
 * handed to the view as CategoryFragments. Throughout, an id of -1 marks a new entry and chooses
 * add over edit. The submitting flag and the upload fields are shared state that each submit
 * resets.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.OssManager;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.json.JsonUtils;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookkeepingPresenter implements AddContract.AddPresenter {

    /**
     * Set to null by detachView; each callback that reaches the view checks it first.
     */
    private AddContract.AddView view = null;
    private BookBean book = null;
    private BookkeepingBean bookkeeping = null;
    /**
     * Static, so the list is shared by every presenter instance. It is replaced on each successful
     * category load and cleared and nulled by detachView.
     */
    public static List<CategoryBean> categories = new ArrayList<>();
    /**
     * Raw amount as typed. It is parsed only in validateInput and is sent to the server as this
     * same string.
     */
    private String amountText = "";
    /**
     * Local paths picked for upload plus, for an edited entry, the entry's existing images. The
     * view reads and edits this same list through getImageList.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Blocks a second submit while one is in flight. It is reset on validation failure, on upload
     * failure and on either save result.
     */
    private boolean submitting = false;
    /**
     * Taken once per submit, so every image name from that submit shares the same timestamp.
     */
    private long bookkeepingTime = 0;
    /**
     * Position in imagePaths of the next image to process. It is advanced before the name is
     * built, so names carry the position plus one.
     */
    private int uploadIndex = 0;
    /**
     * Names or paths to save with the entry, in the same order as imagePaths.
     */
    private List<String> uploadedImages = new ArrayList<>();

    /**
     * New entry: id -1, outcome type by default, dated now.
     */
    public BookkeepingPresenter(AddContract.AddView view) {
        this.view = view;
        book = PreferenceRepository.INSTANCE.getSelectedBook();
        bookkeeping = new BookkeepingBean();
        bookkeeping.setId(-1);
        bookkeeping.setType(FlowType.outcome.name());
        bookkeeping.setTime(System.currentTimeMillis());
    }

    /**
     * Edit mode: the passed bean keeps its own id, type and time, so an id other than -1 routes
     * saving to editBookkeeping.
     */
    public BookkeepingPresenter(AddContract.AddView view, BookkeepingBean bookkeeping) {
        this.view = view;
        book = PreferenceRepository.INSTANCE.getSelectedBook();
        this.bookkeeping = bookkeeping;
    }

    /**
     * New entry dated at the given Date instead of now.
     */
    public BookkeepingPresenter(AddContract.AddView view, Date time) {
        this.view = view;
        book = PreferenceRepository.INSTANCE.getSelectedBook();
        bookkeeping = new BookkeepingBean();
        bookkeeping.setId(-1);
        bookkeeping.setType(FlowType.outcome.name());
        bookkeeping.setTime(time.getTime());
    }

    /**
     * A category id of 0 means none is chosen. The amount must parse as a BigDecimal greater than
     * zero: "12.5" passes, while "0" and "-3" fail the comparison. Both "" and "abc" throw
     * NumberFormatException and land in the catch. Each failure shows its own message and returns
     * false.
     */
    private boolean validateInput() {
        if (bookkeeping.getCategoryId() == 0) {
            view.showMessage("请选择类型！");
            return false;
        }
        try {
            boolean positive = new BigDecimal(amountText).compareTo(BigDecimal.ZERO) > 0;
            if (!positive) {
                view.showMessage("金额必须大于0！");
                return false;
            }
        } catch (Exception e) {
            view.showMessage("金额有误！");
            return false;
        }
        return true;
    }

    /**
     * Example: user 7, book 3, bookkeepingTime 1000 and uploadIndex 2 give "7_3_1000_2.png".
     */
    private String buildImageName() {
        StringBuffer name = new StringBuffer();
        name.append(PreferenceRepository.INSTANCE.getUserInfo().getId()).append("_");
        name.append(book.getId()).append("_");
        name.append(bookkeepingTime).append("_");
        name.append(uploadIndex).append(".png");
        return name.toString();
    }

    /**
     * Processes imagePaths strictly in order, recursing once per item. The next upload starts only
     * from onSuccess, so at most one upload is in flight. Paths for which
     * ImageUrlUtils.isResourcePath is false are recorded as they are, without uploading. Once
     * uploadIndex passes the last item (or at once for an empty list), saveBookkeeping runs with
     * the collected names.
     */
    private void uploadNextImage() {
        if (imagePaths.size() > uploadIndex) {
            String imgPath = imagePaths.get(uploadIndex);
            if (!ImageUrlUtils.isResourcePath(imgPath)) {
                // Advanced before recursing so the next call looks at the following item.
                uploadIndex++;
                uploadedImages.add(imgPath);
                uploadNextImage();
                return;
            }
            // Incremented before buildImageName. With paths [a, b] where only b is uploaded, b is
            // therefore named with index 2.
            uploadIndex++;
            //图片名字
            String fileName = buildImageName();
            // Only the bare file name is saved with the entry; the object key adds the
            // upload/photo/ prefix.
            uploadedImages.add(fileName);
            PutObjectRequest put = new PutObjectRequest(OssManager.bucketName, "upload/photo/" + fileName, imgPath);
            OssManager.getInstance().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogUtil.info("UploadSuccess");
                    // After the last upload succeeds, this call finds no items left and starts
                    // saveBookkeeping.
                    uploadNextImage();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        LogUtil.error("UploadFailure：表示向OSS发送请求或解析来自OSS的响应时发生错误。\n" +
                                "  *例如，当网络不可用时，这个异常将被抛出");
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtil.error("UploadFailure：表示在OSS服务端发生错误");
                        LogUtil.error("ErrorCode", serviceException.getErrorCode());
                        LogUtil.error("RequestId", serviceException.getRequestId());
                        LogUtil.error("HostId", serviceException.getHostId());
                        LogUtil.error("RawMessage", serviceException.getRawMessage());
                    }
                    // After a failure, the remaining images are skipped and the entry is not
                    // saved.
                    // The SDK calls back on its own thread, so the view is told on the main one.
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                submitting = false;
                                view.showMessage("图片上传失败！");
                                view.hideLoading();
                            }
                        }
                    });
                }
            });

        } else {
            saveBookkeeping();
        }
    }

    @Override
    public void setBookType(FlowType flowType) {
        // The type decides which categories are loaded, so changing it reloads the pages. For a
        // new entry, the first category of the new type is then preselected.
        bookkeeping.setType(flowType.name());
        loadCategories();
    }

    @Override
    public void setCategory(CategoryBean categoryBean) {
        // Copies id, name and resource into the entry. A non-zero id then passes the category
        // check in validateInput.
        bookkeeping.setCategoryId(categoryBean.getId());
        bookkeeping.setCategoryName(categoryBean.getName());
        bookkeeping.setResource(categoryBean.getResource());
    }

    @Override
    public List<String> getImageList() {
        // Returns the live list, so changes made by the view affect what submit uploads.
        return imagePaths;
    }

    @Override
    public void setNote(String note) {
        bookkeeping.setContent(note);
    }

    @Override
    public void setAmount(String amount) {
        amountText = amount;
    }

    @Override
    public Calendar getCalendar() {
        // Built fresh on each call from the entry's millisecond time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bookkeeping.getTime());
        return calendar;
    }

    @Override
    public void submit() {
        // Ignores taps while an earlier submit is still uploading or saving.
        if (submitting) return;
        submitting = true;
        if (!validateInput()) {
            submitting = false;
            return;
        }
        view.showLoading();
        // Reset on each submit, so a retry after an upload failure starts over from the first
        // image with an empty name list.
        bookkeepingTime = System.currentTimeMillis();
        uploadIndex = 0;
        uploadedImages.clear();
        // uploadNextImage itself falls through to saveBookkeeping when the list is empty.
        if (imagePaths == null) {
            saveBookkeeping();
        } else {
            uploadNextImage();
        }
    }

    @Override
    public void loadCategories() {
        // Categories depend on both the selected book and the entry's current type.
        BookRepository.INSTANCE.loadCategory(book.getId(), bookkeeping.getType())
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseListResponse<CategoryBean>>() {
            @Override
            public void onSuccess(BaseListResponse<CategoryBean> response) {
                if (response.getData() != null) {
                    // A copy is kept because showCategories consumes the list it receives. Null
                    // data leaves the previous list in place and shows none.
                    categories = new ArrayList<>(response.getData());
                }
                // Null data is shown as an empty list. For the book owner, that can still yield a
                // page holding only the add item.
                showCategories(response.getData() != null ? response.getData() : new ArrayList<CategoryBean>());
            }

            @Override
            public void onFailure(String errCode, String msg) {
                if (view != null) {
                    view.showMessage(msg);
                }
            }
        });
    }

    /**
     * Runs the paging on an io thread and delivers the fragments on the main thread. With 23
     * categories, the pages are 10 and 10, then 3 plus an add item (id -1) if the current user
     * owns the selected book, giving three fragments. With exactly 10, the loop runs again on an
     * empty list and, for the owner, makes a second page holding only the add item. Errors end in
     * the empty onError, so nothing is shown.
     */
    private void showCategories(List<CategoryBean> list) {
        Flowable.just(list).subscribeOn(Schedulers.io()).map(new Function<List<CategoryBean>, List<CategoryFragment>>() {
            @Override
            public List<CategoryFragment> apply(List<CategoryBean> categoryList) throws Exception {
                List<ArrayList<CategoryBean>> pages = new ArrayList<>();
                // For a new entry the first category is chosen automatically, so validation passes
                // without a pick.
                if (bookkeeping.getId() == -1 && categoryList.size() > 0) {
                    setCategory(categoryList.get(0));
                }

                //每页最多10项，最后一页可追加“添加”项
                boolean appendAdd = false;
                while (!appendAdd) {
                    if (categoryList.size() >= 10) {
                        //不少于10项
                        ArrayList<CategoryBean> page = new ArrayList<>(categoryList.subList(0, 10));
                        // Removes the page's items from the input list, which is why the caller
                        // passes a copy. The loop ends once fewer than ten remain.
                        categoryList.removeAll(page);
                        pages.add(page);
                    } else {
                        //少于10项
                        ArrayList<CategoryBean> page = new ArrayList<>(categoryList.subList(0, categoryList.size()));
                        // Only the book's owner gets the add item. For anyone else, an empty
                        // remainder yields no page at all.
                        if (PreferenceRepository.INSTANCE.getSelectedBook().getOwnerId() == PreferenceRepository.INSTANCE.getUserInfo().getId()) {
                            CategoryBean addBean = new CategoryBean();
                            addBean.setId(-1);
                            page.add(addBean);
                        }
                        if (page.size() > 0) {
                            pages.add(page);
                        }
                        appendAdd = true;
                    }
                }
                List<CategoryFragment> categoryFragments = new ArrayList<>();
                for (ArrayList<CategoryBean> page : pages) {
                    categoryFragments.add(CategoryFragment.newInstance(page));
                }
                return categoryFragments;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSubscriber<List<CategoryFragment>>() {
            @Override
            public void onNext(List<CategoryFragment> categoryFragments) {
                if (view != null) {
                    // A new entry is filled here rather than in initData, after its default
                    // category has been set.
                    if (bookkeeping.getId() == -1) {
                        view.fillBookkeeping(bookkeeping);
                    }
                    view.showCategoryPages(categoryFragments);

                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public BookBean getBook() {
        return book;
    }

    @Override
    public String getType() {
        // Falls back to the outcome type when no entry bean is held.
        if (bookkeeping != null) {
            return bookkeeping.getType();
        }
        return FlowType.outcome.name();
    }

    @Override
    public void setTimeText(String timeText) {
        // On a ParseException the entry's time is left unchanged.
        Date time = null;
        try {
            // Parsed with the same format initData uses for showTime, so the shown text
            // round-trips.
            time = HomePresenter.DATE_FORMAT.parse(timeText);
            bookkeeping.setTime(time.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the book and the time. For an existing entry (id other than -1), it also loads the
     * amount, formatted to two decimals, and the images into the editable state before filling the
     * view. Categories are loaded in either case; a new entry is filled once they arrive.
     */
    @Override
    public void initData() {
        if (view != null) {
            view.showSelectedBook(book);
            view.showTime(HomePresenter.DATE_FORMAT.format(new Date(bookkeeping.getTime())));
            if (bookkeeping.getId() != -1) {
                amountText = FormatUtils.formatTwoDecimals(bookkeeping.getMoney());
                if (bookkeeping.getImages() != null) {
                    // Existing image names join the path list; on submit they go through the
                    // isResourcePath check in uploadNextImage.
                    imagePaths.addAll(bookkeeping.getImages());
                }
                view.fillBookkeeping(bookkeeping);
            }
            loadCategories();
        }
    }

    @Override
    public void setImages(List<LocalMedia> selectList) {
        for (LocalMedia localMedia : selectList) {
            // Appends the compressed file path of each picked item; earlier picks are kept.
            imagePaths.add(localMedia.getCompressPath());
            LogUtil.error("path :" + localMedia.getCompressPath());
        }
    }

    @Override
    public void setLocation(String city, String desc) {
        bookkeeping.setCity(city);
        bookkeeping.setAddress(desc);
    }

    @Override
    public void removeImage(int position) {
        // Positions at or past the end are ignored, and the view is not refreshed.
        if (position < imagePaths.size()) {
            imagePaths.remove(position);
            view.refreshImages();
        }
    }

    @Override
    public void detachView() {
        // After this, pending callbacks see a null view and skip UI updates; the shared category
        // list is dropped as well.
        view = null;
        if (categories != null) {
            categories.clear();
            categories = null;
        }
    }

    /**
     * Sends a null city, address or note as an empty string, and the time as millisecond text. The
     * images field is "" when nothing was collected and a JSON array of names otherwise; it stays
     * null if serialisation throws. Id -1 calls addBookkeeping with the book id, and any other id
     * calls editBookkeeping with the entry id. Both success paths post the same BOOK_KEEPING_ADD
     * message on RxBus and close the page.
     */
    private void saveBookkeeping() {
        String cityStr = bookkeeping.getCity() == null ? "" : bookkeeping.getCity();
        String address = bookkeeping.getAddress() == null ? "" : bookkeeping.getAddress();
        String content = bookkeeping.getContent() == null ? "" : bookkeeping.getContent();
        String images = null;
        try {
            images = uploadedImages.size() == 0 ? "" : JsonUtils.toJson(uploadedImages);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (bookkeeping.getId() == -1) {
            BookRepository.INSTANCE.addBookkeeping(book.getId(), bookkeeping.getCategoryId(),
                    amountText, String.valueOf(bookkeeping.getTime()), cityStr, address,
                    content, images)
                    .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseResponse<BookkeepingBean>>() {
                @Override
                public void onFailure(String errCode, String msg) {
                    if (view != null) {
                        view.hideLoading();
                        submitting = false;
                        view.showMessage(msg);
                    }
                }

                @Override
                public void onSuccess(BaseResponse<BookkeepingBean> response) {
                    if (view != null) {
                        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_ADD));
                        view.showMessage("记录成功！");
                        submitting = false;
                        view.hideLoading();
                        view.closePage();
                    }
                }
            });
        } else {
            BookRepository.INSTANCE.editBookkeeping(bookkeeping.getId(), bookkeeping.getCategoryId(),
                    amountText, String.valueOf(bookkeeping.getTime()), cityStr, address,
                    content, images)
                    .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseResponse<BookkeepingBean>>() {
                @Override
                public void onFailure(String errCode, String msg) {
                    if (view != null) {
                        view.hideLoading();
                        submitting = false;
                        view.showMessage(msg);
                    }
                }

                @Override
                public void onSuccess(BaseResponse<BookkeepingBean> response) {
                    if (view != null) {
                        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_ADD));
                        view.showMessage("修改成功！");
                        submitting = false;
                        view.hideLoading();
                        view.closePage();
                    }
                }
            });
        }
    }
}
