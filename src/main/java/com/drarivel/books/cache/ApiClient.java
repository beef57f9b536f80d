package com.drarivel.books.cache;

import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.entity.Account;
import com.drarivel.books.entity.ShoppingBean;
import com.drarivel.books.entity.gson.BindCardBean;
import com.drarivel.books.entity.gson.BooksMonthRanking;
import com.drarivel.books.entity.gson.ChongBean;
import com.drarivel.books.entity.gson.CourseListBean;
import com.drarivel.books.entity.gson.DZXPBean;
import com.drarivel.books.entity.gson.DianZiBean;
import com.drarivel.books.entity.gson.DzxpDetailsBean;
import com.drarivel.books.entity.gson.EatListBean;
import com.drarivel.books.entity.gson.GoodsBean;
import com.drarivel.books.entity.gson.GoodsLeftSidebar;
import com.drarivel.books.entity.gson.HDLeftBean;
import com.drarivel.books.entity.gson.HelpBean;
import com.drarivel.books.entity.gson.HomeBean;
import com.drarivel.books.entity.gson.HuoDongBean;
import com.drarivel.books.entity.gson.IntegralGoodsBean;
import com.drarivel.books.entity.gson.JifenListInfo;
import com.drarivel.books.entity.gson.JifenRule;
import com.drarivel.books.entity.gson.MemberInfos;
import com.drarivel.books.entity.gson.MessageBean;
import com.drarivel.books.entity.gson.MyActivityBean;
import com.drarivel.books.entity.gson.MyCourseBean;
import com.drarivel.books.entity.gson.MyPlanTableBean;
import com.drarivel.books.entity.gson.NewNumberBean;
import com.drarivel.books.entity.gson.PublicBean;
import com.drarivel.books.entity.gson.RecommendGiftBean;
import com.drarivel.books.entity.gson.RegisterBean;
import com.drarivel.books.entity.gson.SignBean;
import com.drarivel.books.entity.gson.TqBean;
import com.drarivel.books.entity.gson.WeiXinPay;

public class ApiClient {

	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	public ApiClient() {
		// The image loader comes from BitmapHelper. displayImage skips the load when it is null.
		bitmapUtils = BitmapHelper.getBitmapUtils();
		// The connection timeout is 5 * 1000 = 5000 ms.
		httpUtils = new HttpUtils(5 * 1000);
		// Cached GET responses expire after 60 * 1000 = 60000 ms, so repeating the same URL within
		// a minute may return the earlier body.
		httpUtils.configCurrentHttpCacheExpiry(60 * 1000);
	}

	public void displayImage(ImageView image, String url) {
		// A null loader means the image view is left unchanged.
		if (bitmapUtils != null) {
			bitmapUtils.display(image, url);
		}
	}
	
	/**
	 * Only the exact string "102" shows the last-page toast. Other non-JSON strings pass silently
	 * as a null result.
	 */
	private void showLastPageToast(String result){
		if(!TextUtils.isEmpty(result)){
			if("102".equals(result)){
				CommonUtils.showToast(CommonUtils.getAppContext(),"最后一页");
			}
		}
	}

	/**
	 * GET方法<br>
	 * 返回Json时按cls解析<br>
	 * 返回非Json字串时回调null结果，"102"提示最后一页
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @param cls
	 * @return
	 */
	private HttpHandler<String> getParsed(String requestURL,
			final String identifier, final ResultListener listener,
			final Class<?> cls) {
		HttpHandler<String> handler = null;
		// With no network this shows a toast and returns null without calling the listener, so
		// callers must accept a null handler and expect no callback.
		if (!NetworkUtils.isNetworkAvailable(CommonUtils.getAppContext())) {
			CommonUtils.showToast(CommonUtils.getAppContext(), "网络连接错误");
			return handler;
		}
		
		if (httpUtils == null) {
			// The fallback client uses library defaults, without the 5 s timeout or the 60 s cache
			// expiry set in the constructor.
			httpUtils = new HttpUtils();
		}
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, requestURL,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// A body that is empty or contains "{" is treated as JSON, and any other
						// text counts as a server status string.
						if (TextUtils.isEmpty(result) || result.contains("{")) {
							// An empty body ends here with no callback at all, neither onResult
							// nor onFailure.
							if (listener != null && !TextUtils.isEmpty(result)) {
								Gson gson = new Gson();
								try {
									Object resultBean = gson
											.fromJson(result, cls);
									listener.onResult(resultBean, identifier);
								} catch (JsonSyntaxException ex) {
									System.out.println(ex.getMessage());
									// JSon解析错误
									listener.onFailure(identifier);
								}
							}
						} else {
							// Non-JSON text such as "102" reaches the listener as a null result.
							// Listeners of paged lists must treat null as "no more data" rather
							// than as an error.
							listener.onResult(null, identifier);
							showLastPageToast(result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listener != null) {
							// 网络错误
							listener.onFailure(identifier);
						}
					}
				});
		return handler;
	}

	/**
	 * POST方法<br>
	 * 返回结果按cls解析
	 * 
	 * @param requestURL
	 * @param params
	 * @param identifier
	 * @param listener
	 * @param cls
	 * @return
	 */
	private HttpHandler<String> postParsed(String requestURL,
			RequestParams params, final String identifier,
			final ResultListener listener, final Class<?> cls) {
		HttpHandler<String> handler = null;
		// Same offline rule as GET: toast, null handler, no listener call.
		if (!NetworkUtils.isNetworkAvailable(CommonUtils.getAppContext())) {
			CommonUtils.showToast(CommonUtils.getAppContext(), "网络连接错误");
			return handler;
		}
		
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		handler = httpUtils.send(HttpRequest.HttpMethod.POST, requestURL,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// Unlike GET, the POST path has no "{" check. Any non-empty body goes to
						// Gson, and text it cannot map to cls ends in onFailure. An empty body
						// gives no callback.
						if (listener != null && !TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								Object resultBean = gson.fromJson(result,
										cls);
								listener.onResult(resultBean, identifier);
							} catch (JsonSyntaxException ex) {
								System.out.println(ex.getMessage());
								// JSon解析错误
								listener.onFailure(identifier);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listener != null) {
							listener.onFailure(identifier);
						}
					}
				});
		return handler;
	}

	/**
	 * 取消网络请求
	 */
	public void cancelRequest(HttpHandler handler) {
		// A null handler is accepted, so the null returned on offline requests can be passed here
		// unchanged.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel(true);
		}
	}

	/**
	 * 账户相关 POST<br>
	 * 返回结果按Account解析
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @param params
	 */
	public HttpHandler<String> postAccountRequest(String requestURL,
			final String identifier, final ResultListener listener,
			final RequestParams params) {
		// Account calls go through the shared POST path, so empty bodies give no callback and
		// unparseable ones give onFailure.
		return postParsed(requestURL, params, identifier, listener,
				Account.class);
	}

	/**
	 * 获取字串，自行解析
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getRawString(String requestURL,
			final String identifier, final ResultListener listener) {
		HttpHandler<String> handler = null;
		if (!NetworkUtils.isNetworkAvailable(CommonUtils.getAppContext())) {
			CommonUtils.showToast(CommonUtils.getAppContext(), "网络连接错误");
			return handler;
		}
		
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, requestURL,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// Returns the body as an unparsed String. An empty body gives no callback,
						// unlike sendGetText, which forwards it.
						if (listener != null && !TextUtils.isEmpty(result)) {
							listener.onResult(result, identifier);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listener != null) {
							listener.onFailure(identifier);
						}
					}
				});
		return handler;
	}

	/**
	 * 注册会员
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> registerMember(RequestParams params,
			String identifier, ResultListener listener) {
		// Registration and the password calls parse into RegisterBean, while profile edit and
		// check-in use SignBean.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberZc", params, identifier, listener,
				RegisterBean.class);
	}

	/**
	 * 编辑会员信息【已登录】
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> editMember(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberBj", params, identifier, listener,
				SignBean.class);
	}

	/**
	 * 会员签到【已登录】
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> checkIn(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberQd", params, identifier, listener,
				SignBean.class);
	}

	/**
	 * 修改会员密码【已登录】
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> changePassword(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberMmxg", params, identifier, listener,
				RegisterBean.class);
	}

	/**
	 * 找回密码
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> recoverPassword(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberGp", params, identifier, listener,
				RegisterBean.class);
	}

	/**
	 * 获取首页
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getHome(String requestURL, String identifier,
			ResultListener listener) {
		// The caller supplies the full URL. A non-JSON reply arrives as a null result.
		return getParsed(requestURL, identifier, listener, HomeBean.class);
	}

	/**
	 * 获取排行榜
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getRanking(String requestURL,
			String identifier, ResultListener listener) {
		return getParsed(requestURL, identifier, listener,
				BooksMonthRanking.class);
	}

	public HttpHandler<String> getBookDetail(String path, String id,
			String identifier, ResultListener listener) {
		// The id is appended straight after the path. The result is parsed as BooksMonthRanking,
		// the same type the ranking list uses.
		return getParsed(path + id, identifier, listener,
				BooksMonthRanking.class);
	}

	/**
	 * 分页获取活动列表
	 * 
	 * @param path
	 * @param page
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getActivityList(String path, int page,
			String identifier, ResultListener listener) {
		// The page number is appended straight after the path, so the path must end with its page
		// key and "=".
		return getParsed(path + page, identifier, listener,
				HuoDongBean.class);
	}

	/**
	 * 获取活动分类列表
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getActivityCategories(String requestURL,
			String identifier, ResultListener listener) {
		return getParsed(requestURL, identifier, listener, HDLeftBean.class);
	}

	/**
	 * @param path
	 * @param category
	 * @param page
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getActivityListByCategory(String path, String category,
			int page, String identifier, ResultListener listener) {
		// The path must end with the category key and "=". For example, path "...&fl=", category
		// "3" and page 2 give "...&fl=3&page=2".
		return getParsed(path + category + "&page=" + page, identifier,
				listener, HuoDongBean.class);
	}

	/**
	 * 获取某一天的活动列表
	 * 
	 * @param path
	 * @param date
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getActivityListByDate(String path, String date,
			String identifier, ResultListener listener) {
		// The date string is appended as passed. Its format must match what the endpoint accepts.
		return getParsed(path + date, identifier, listener,
				HuoDongBean.class);
	}

	/**
	 * 根据分类和活动Id获取活动详情
	 * 
	 * @param path
	 * @param id
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getActivityDetail(String path,
			String id, String identifier, ResultListener listener) {
		// The result is parsed as HuoDongBean, the same type the list calls use, so detail data
		// arrives in that shape.
		return getParsed(path + id, identifier, listener,
				HuoDongBean.class);
	}

	/**
	 * 获取商品信息
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getGoods(String requestURL, String identifier,
			ResultListener listener) {
		return getParsed(requestURL, identifier, listener, GoodsBean.class);
	}

	/**
	 * 获取商品左侧的分类和畅销商品
	 * 
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getGoodsSidebar(String identifier,
			ResultListener listener) {
		// A fixed URL with no paging.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangl", identifier, listener,
				GoodsLeftSidebar.class);
	}

	/**
	 * 获取积分商城商品数据
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getIntegralGoods(String requestURL,
			String identifier, ResultListener listener) {
		return getParsed(requestURL, identifier, listener,
				IntegralGoodsBean.class);
	}

	/**
	 * 积分商城获取单个商品详情
	 * 
	 * @param id
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getIntegralGoodsById(String id,
			String identifier, ResultListener listener) {
		// The id is appended without encoding and parsed as IntegralGoodsBean, like the list.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=jifenx&id=" + id, identifier,
				listener, IntegralGoodsBean.class);
	}

	/**
	 * 积分商城获取畅销商品
	 * 
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getFeaturedGoods(String identifier,
			ResultListener listener) {
		// The id 3 is fixed in the URL, so this always asks for the same list.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=daxiang&id=3", identifier, listener,
				IntegralGoodsBean.class);
	}

	/**
	 * 获取课程左侧分类
	 * 
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getCourseCategories(String identifier,
			ResultListener listener) {
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=kefl", identifier, listener,
				HDLeftBean.class);
	}

	/**
	 * 获取课表
	 * 
	 * @param page
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getCourseList(int page, String identifier,
			ResultListener listener) {
		// Paging is done by URL. The "102" response at the end of the list arrives as a null
		// result with the last-page toast.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=ke&page=" + page, identifier, listener,
				CourseListBean.class);
	}

	/**
	 * 课程详情
	 * 
	 * @param id
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getCourseDetail(String id, String identifier,
			ResultListener listener) {
		// The detail is parsed as CourseListBean, the same type as the course list.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=kex&id=" + id, identifier, listener,
				CourseListBean.class);
	}

	/**
	 * 根据分类获取课表
	 * 
	 * @param category
	 * @param page
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getCourseListByCategory(String category, int page,
			String identifier, ResultListener listener) {
		// The category goes into "fl" and the page into "page", for example category "2" and page
		// 1 give "...&s=kef&fl=2&page=1".
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=kef&fl=" + category + "&page=" + page, identifier,
				listener, CourseListBean.class);
	}

	/**
	 * 报名 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> enrollCourse(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/courseBm", params, identifier, listener,
				PublicBean.class);
	}

	/**
	 * 已报名列表 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> queryMyCourses(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/courseCx", params, identifier, listener,
				MyCourseBean.class);
	}

	/**
	 * 购买课表 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> payCourse(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/courseZf", params, identifier, listener,
				PublicBean.class);
	}

	/**
	 * 添加商品到购物车 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> addToCart(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberGwc", params, identifier, listener,
				PublicBean.class);
	}

	/**
	 * 获取购物车商品列表 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getCartItems(RequestParams params,
			String identifier, ResultListener listener) {
		// Parsed as ShoppingBean from the entity package, not the gson subpackage used by the
		// other beans.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberKcgwccx", params, identifier,
				listener, ShoppingBean.class);
	}

	/**
	 * 关键字搜索
	 * 
	 * @param keyword
	 * @param page
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> searchBooks(String keyword, int page,
			String identifier, ResultListener listener) {
		// The keyword is concatenated into the query as is, so spaces or "&" must be encoded by
		// the caller. For example, keyword "abc" with page 2 gives "...&s=sousuo&id=abc&page=2".
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=sousuo&id=" + keyword + "&page=" + page, identifier,
				listener, BooksMonthRanking.class);
	}

	/**
	 * 标签搜索
	 * 
	 * @param id
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getBooksByTag(String id, String identifier,
			ResultListener listener) {
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=tiao&id=" + id, identifier, listener,
				BooksMonthRanking.class);
	}

	/**
	 * 扫码找书
	 * 
	 * @param code
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getBooksByCode(String code, String identifier,
			ResultListener listener) {
		// The scanned code is appended without encoding.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=tsx&code=" + code, identifier, listener,
				BooksMonthRanking.class);
	}

	/**
	 * 智能用餐，获取餐谱
	 * 
	 * @param page
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getEatList(int page, String identifier,
			ResultListener listener) {
		// Paged like the course list. A "102" end-of-data reply reaches the listener as null.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=can&page=" + page, identifier, listener,
				EatListBean.class);
	}

	/**
	 * 获取餐谱详情
	 * 
	 * @param id
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getEatDetail(int id, String identifier,
			ResultListener listener) {
		// The detail is parsed as EatListBean, the same type as the recipe list.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=canx&id=" + id, identifier, listener,
				EatListBean.class);
	}

	/**
	 * 查询积分 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> queryPoints(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberJfcx", params, identifier, listener,
				JifenListInfo.class);
	}

	/**
	 * 积分规则 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getPointRules(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberJfgzcx", params, identifier, listener,
				JifenRule.class);
	}

	/**
	 * 获取课程表 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getMyPlanTable(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/courseRc", params, identifier,
				listener, MyPlanTableBean.class);
	}

	/**
	 * 消费卡，借书卡充值查询 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> queryConsumeRecords(RequestParams params,
			String identifier, ResultListener listener) {
		// Parsed as JifenListInfo, the same type as the points query.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberXfkcx", params, identifier,
				listener, JifenListInfo.class);
	}

	/**
	 * 消费卡，借书卡充值查询 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> queryBorrowRecords(RequestParams params,
			String identifier, ResultListener listener) {
		// Shares JifenListInfo with the points and consume-card queries, so all three record lists
		// parse into one shape.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberTskcx", params, identifier,
				listener, JifenListInfo.class);
	}

	/**
	 * 查询电子小票清单 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getDzxpList(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberXpcx", params, identifier, listener,
				DZXPBean.class);
	}

	/**
	 * 查询电子小票清单详情 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getDzxpDetails(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberXpmxcx", params, identifier, listener,
				DzxpDetailsBean.class);
	}

	/**
	 * 查询电子券清单 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getVouchers(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberDzqcx", params, identifier, listener,
				DianZiBean.class);
	}

	/**
	 * 修改支付密码 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> resetPayPassword(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberZfmm", params, identifier,
				listener, PublicBean.class);
	}

	/**
	 * 查询最新积分 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> queryLatestPoints(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberZxjfcx", params, identifier, listener,
				NewNumberBean.class);
	}

	/**
	 * 绑卡 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> bindCard(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberBc", params, identifier, listener,
				BindCardBean.class);
	}

	/**
	 * 推荐有礼 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getRecommendGifts(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberTjyl", params, identifier,
				listener, RecommendGiftBean.class);
	}

	/**
	 * 查询活动报名清单 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> queryActivityEnrollments(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberHdbmcx", params, identifier,
				listener, MyActivityBean.class);
	}

	/**
	 * 活动报名 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> enrollActivity(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberHdbm", params, identifier, listener,
				PublicBean.class);
	}

	/**
	 * 会员信息查看 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getMemberInfo(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberCx", params, identifier, listener,
				MemberInfos.class);
	}

	/**
	 * 查询会员特权 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getPrivilege(RequestParams params,
			String identifier, ResultListener listener) {
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberTq", params, identifier, listener,
				TqBean.class);
	}

	/**
	 * 意见反馈 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> submitFeedback(RequestParams params,
			String identifier, ResultListener listener) {
		// This POST goes to the port 8083 index.php service, unlike most POST calls, which use the
		// port 8089 member service.
		return postParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=yijian", params, identifier, listener,
				PublicBean.class);
	}

	/**
	 * 帮助 POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getHelp(RequestParams params,
			String identifier, ResultListener listener) {
		// POST to the port 8083 service, parsed as HelpBean.
		return postParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=bangzhu", params, identifier, listener,
				HelpBean.class);
	}

	/**
	 * 查看消息提示列表
	 * 
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getMessages(String identifier,
			ResultListener listener) {
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=xiaoxiq", identifier, listener,
				MessageBean.class);
	}

	/**
	 * 查看跑马灯消息提示
	 * 
	 * @param id
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getMarqueeMessages(int id, String identifier,
			ResultListener listener) {
		// The marquee and the message list both parse as MessageBean.
		return getParsed(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=paoma&id=" + id, identifier, listener,
				MessageBean.class);
	}

	/**
	 * 微信预支付参数
	 * 
	 * @param name
	 * @param fee
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getWeixinPayParams(String name, int fee,
			String identifier, ResultListener listener) {
		// The int fee is sent under the query key "free". The name is appended as given, without
		// encoding.
		return getParsed(ServerConfig.HOST + ":8083/wxpay/wxpay.php?name=" + name + "&free="
				+ fee, identifier, listener, WeiXinPay.class);
	}

	/**
	 * 带签名的支付参数
	 * 
	 * @param subject
	 * @param fee
	 * @param body
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> getAlipaySign(String subject, float fee,
			String body, String identifier, ResultListener listener) {
		// The float fee is appended with Float.toString, so 12.5f becomes "12.5" and 10f becomes
		// "10.0". Values of 1e7 and above come out in exponent form, such as "1.0E7". The subject
		// and body are appended as given, so callers pass them already URL-encoded.
		return sendGetText(ServerConfig.HOST + ":8083/alipay/signatures_url.php?subject=" + subject
				+ "&total_fee=" + fee + "&body=" + body, identifier, listener);
	}

	/**
	 * GET获取字串，不做解析
	 * 
	 * @param requestURL
	 * @param identifier
	 * @param listener
	 */
	private HttpHandler<String> sendGetText(String requestURL,
			final String identifier, final ResultListener listener) {
		HttpHandler<String> handler = null;
		if (!NetworkUtils.isNetworkAvailable(CommonUtils.getAppContext())) {
			CommonUtils.showToast(CommonUtils.getAppContext(), "网络连接错误");
			return handler;
		}
		
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, requestURL,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Empty or null bodies are forwarded as they are, so the listener must
						// check the String itself.
						if (listener != null) {
							listener.onResult(result, identifier); // 字符串结果，String型
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listener != null) {
							listener.onFailure(identifier); // 网络错误
						}
					}
				});
		return handler;
	}

	/**
	 * 消费卡充值	POST
	 * 
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> recharge(RequestParams params, String identifier, ResultListener listener){
		// Recharge results parse as ChongBean, shared with prepaid payment.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberXfkcz", params, identifier, listener, ChongBean.class);
	}
	
	/**
	 * 查询用户当日的预约课程
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> checkCourseBought(RequestParams params, String identifier, ResultListener listener){
		// Parsed only as PublicBean. Callers read the outcome from that generic shape.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/courseCx2", params, identifier, listener, PublicBean.class);
	}
	
	/**
	 * 预付款支付
	 * @param params
	 * @param identifier
	 * @param listener
	 * @return
	 */
	public HttpHandler<String> payPrepaid(RequestParams params, String identifier, ResultListener listener){
		// Parsed as ChongBean, the same type the recharge call uses.
		return postParsed(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberZfyf", params, identifier, listener, ChongBean.class);
	}
	
}
