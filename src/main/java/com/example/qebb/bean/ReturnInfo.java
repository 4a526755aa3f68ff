/*
 * Serializable holder for a server reply, with one field for each value that the different replies
 * carry. These include status code and message, version and update data, travel note ids and
 * photos, plans, likes and favourites, lists of related items, scenic spots and pictures, and two
 * detail objects. A reply fills only the fields it has; the rest stay null, or 0 for version_code.
 * Every accessor is a plain get or set with no checks or conversion.
 */
package com.example.qebb.bean;

import com.example.qebb.choiceness.bean.detailbeen.Data;
import com.example.qebb.placemodule.bean.ChoiceScenic;
import com.example.qebb.placemodule.bean.QnPics;
import com.example.qebb.placemodule.bean.ScenicList;
import com.example.qebb.usercenter.bean.xyd.PlanList;

import java.io.Serializable;
import java.util.List;

/**
 * 返回数据的bean文件
 */
public class ReturnInfo implements Serializable {
	/**
	 * Kept as text, so checks against a status value must compare strings.
	 */
	private String code; // 状态码
	private String message; // 消息提示
	private String aboutus_url; // 关于页面
	private String version; // 版本号
	/**
	 * Capitalised, unlike the other fields; setCompulsory assigns it without this because the
	 * parameter name differs in case.
	 */
	private String Compulsory; // 是否强制更新
	private Uinfo uinfo;

	private String notes_id; // 游记id
	private String node_id; // 游记子节点id
	private String oldphoto; // 游记配图右节点照片
	private String newphoto; // 游记配图左节点照片

	private String tid; // 选中动画列表获取的tabID

	/**
	 * Because this class is Serializable, this object and every nested object or list element must
	 * also be serializable, or writing a non-null one fails with NotSerializableException.
	 */
	private InviteUserInfo invite_user_info;

	/**
	 * Lists are stored and returned by reference, so a caller that changes a returned list changes
	 * this object's data; the same holds for every list field below.
	 */
	private List<PlanList> plan_list;
	private String is_self;
	private String yet_plans;
	private String notime_plans;
	private String update_info; // 更新的信息
	private String collect_status; // 收藏的状态
	/**
	 * An int, unlike the text version field, so it can be compared numerically; it is 0 when the
	 * reply carries none.
	 */
	private int version_code; // 版本号

	/**
	 * The detail-page Data type; the simple name Data belongs to this import, so the list data
	 * below is written with its full package name.
	 */
	private Data data; // 文章详情多张图片使用
	/**
	 * Like status and count arrive as text, so like_num must be parsed before any arithmetic.
	 */
	private String like_status; // 该游记是否被点赞
	private String like_num; // 该游记点赞数量
	private List<RelativeList> relative_list; // 热门游记
	private List<CateList> cate_list;
	private List<ScenicList> scenic_list;

	private String sorts;
	private String picpath;
	private String ctime;
	private String title;
	private String desn;

	private List<ChoiceScenic> choice_scenic;
	private List<QnPics> qn_pics;
	private String url;

	private String ctype;

	// 精选列表信息
	private com.example.qebb.choiceness.bean.Data list_data;

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSorts() {
		return sorts;
	}

	public void setSorts(String sorts) {
		this.sorts = sorts;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}

	public String getCollect_status() {
		return collect_status;
	}

	public void setCollect_status(String collect_status) {
		this.collect_status = collect_status;
	}

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public com.example.qebb.choiceness.bean.Data getList_data() {
		return list_data;
	}

	public void setList_data(
			com.example.qebb.choiceness.bean.Data list_data) {
		this.list_data = list_data;
	}

	public String getYet_plans() {
		return yet_plans;
	}

	public void setYet_plans(String yet_plans) {
		this.yet_plans = yet_plans;
	}

	public String getNotime_plans() {
		return notime_plans;
	}

	public void setNotime_plans(String notime_plans) {
		this.notime_plans = notime_plans;
	}

	public String getIs_self() {
		return is_self;
	}

	public void setIs_self(String is_self) {
		this.is_self = is_self;
	}

	public List<PlanList> getPlan_list() {
		return plan_list;
	}

	public void setPlan_list(List<PlanList> plan_list) {
		this.plan_list = plan_list;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAboutus_url() {
		return aboutus_url;
	}

	public void setAboutus_url(String aboutus_url) {
		this.aboutus_url = aboutus_url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCompulsory() {
		return Compulsory;
	}

	public void setCompulsory(String compulsory) {
		Compulsory = compulsory;
	}

	public Uinfo getUinfo() {
		return uinfo;
	}

	public void setUinfo(Uinfo uinfo) {
		this.uinfo = uinfo;
	}

	public String getNotes_id() {
		return notes_id;
	}

	public void setNotes_id(String notes_id) {
		this.notes_id = notes_id;
	}

	public String getNode_id() {
		return node_id;
	}

	public void setNode_id(String node_id) {
		this.node_id = node_id;
	}

	public String getOldphoto() {
		return oldphoto;
	}

	public void setOldphoto(String oldphoto) {
		this.oldphoto = oldphoto;
	}

	public String getNewphoto() {
		return newphoto;
	}

	public void setNewphoto(String newphoto) {
		this.newphoto = newphoto;
	}

	public InviteUserInfo getInvite_user_info() {
		return invite_user_info;
	}

	public void setInvite_user_info(InviteUserInfo invite_user_info) {
		this.invite_user_info = invite_user_info;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getLike_status() {
		return like_status;
	}

	public void setLike_status(String like_status) {
		this.like_status = like_status;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public List<RelativeList> getRelative_list() {
		return relative_list;
	}

	public void setRelative_list(List<RelativeList> relative_list) {
		this.relative_list = relative_list;
	}

	public List<CateList> getCate_list() {
		return cate_list;
	}

	public void setCate_list(List<CateList> cate_list) {
		this.cate_list = cate_list;
	}

	public List<ScenicList> getScenic_list() {
		return scenic_list;
	}

	public void setScenic_list(List<ScenicList> scenic_list) {
		this.scenic_list = scenic_list;
	}

	public List<ChoiceScenic> getChoice_scenic() {
		return choice_scenic;
	}

	public void setChoice_scenic(List<ChoiceScenic> choice_scenic) {
		this.choice_scenic = choice_scenic;
	}

	public List<QnPics> getQn_pics() {
		return qn_pics;
	}

	public void setQn_pics(List<QnPics> qn_pics) {
		this.qn_pics = qn_pics;
	}


}
