/*
 * Plain serializable data holder for one user account, carrying identity, login, company, role,
 * seal and face-recognition values. Each field has one plain getter and setter, with no checks or
 * derived values. The three field-setting constructors fill nested groups of account fields (id,
 * company id, creation time, login name, password, menu name, imprinter flag, seal ids and card
 * id, then optionally cell phone and the maintenance flag), and every other field keeps its Java
 * default until a setter runs. toString builds a readable dump of most fields for logging.
 */
package com.hl.staging.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户Entity
 *
 */
public class User implements Serializable {

	private String admin; // 管理员标识
	private String checkedJY; // 是否是检验用户
	private String company; // 归属公司
	private String companyPID; // 所属企业PID
	/**
	 * Wrapper types such as this Integer start as null rather than 0, so callers that unbox
	 * delFlag, keyKeepUser, status, time or useStatus must handle an unset value.
	 */
	private Integer delFlag; // 删除标记
	private String email; // 邮箱
	private String faceFlag; // 是否人脸识别
	private String faceImage; // 人脸识别照片
	private String faceImgPath; // 人脸识别头像
	private String faceKey; // 人脸识别Key
	/**
	 * The field is named isChecked but its accessors are isChecked() and setChecked(), so
	 * JavaBean-style tools see the property as "checked". The same pattern applies to isNewRecord,
	 * and both booleans default to false.
	 */
	private boolean isChecked; // 是否 被选中
	private boolean isNewRecord; // 是否是新记录
	private Integer keyKeepUser; // 钥匙保管员
	/**
	 * A primitive int, so an unset count reads as 0, unlike the Integer counters in this class.
	 */
	private int loginCount;
	private String loginDate; // 最后登陆日期
	private String loginFlag; // 是否允许登陆
	private String loginIp; // 最后登陆IP
	private String menuType;
	private String mobile; // 手机
	private String name; // 姓名
	private String no; // 工号
	private Office office; // 归属部门
	private String officeAndUserId; // 机构及用户
	/**
	 * Held as separate values next to loginDate and loginIp; nothing in this class copies the
	 * current login values into the old ones.
	 */
	private String oldLoginDate;
	private String oldLoginIp;
	private String phone; // 电话
	private String photo; // 头像
	private String remarks; // 备注
	/**
	 * A raw List, so the element type is not fixed here and readers must cast each element to
	 * whatever type the producer stored.
	 */
	private List roleIdList; // 拥有角色列表
	private String roleNames; // 拥有角色名称
	private String roleType; // 角色类型
	private Integer status; // 用户状态
	private Integer time; // 用印次数
	/**
	 * updateDate and createDate are long values while loginDate and oldLoginDate are Strings, so
	 * the two kinds of time cannot be compared without conversion; an unset long reads as 0.
	 */
	private long updateDate; // 更新日期
	private Integer useStatus;
	private String useStatusDesc;

	/**
	 * The fields from id down to ynMaintenanceStaff are exactly the ones the field-setting
	 * constructors assign, and the longest constructor sets all eleven.
	 */
	private String id;//加密id
	private String companyId;//公司pid
	private long createDate;//创建时间
	private String loginName;//账号
	private String password;//密码
	private String enMenuName;// 关联用的菜单名字
	private String ynImprinter; // 是否是用印保管人
	private String sealIds;//企业印章授权列表pid以分号相隔
	private String cardId;//营业执照证件号
	private String cellPhone;//营业执照注册手机
	private String ynMaintenanceStaff; // 是否是维护人员

	/**
	 * Leaves every field at its Java default (null, 0 or false); callers fill the object through
	 * setters.
	 */
	public User(){

	}
	/**
	 * Sets the first nine account fields, from id through cardId. cellPhone, ynMaintenanceStaff
	 * and every field declared above id stay at their defaults.
	 */
	public User(String id, String companyId, long createDate, String loginName, String password, String enMenuName, String ynImprinter, String sealIds, String cardId) {
		this.id = id;
		this.companyId = companyId;
		this.createDate = createDate;
		this.loginName = loginName;
		this.password = password;
		this.enMenuName = enMenuName;
		this.ynImprinter = ynImprinter;
		this.sealIds = sealIds;
		this.cardId = cardId;
	}

	/**
	 * Does the same as the nine-argument form and also sets cellPhone; ynMaintenanceStaff stays
	 * null. Arguments are stored as given, with no null or format checks.
	 */
	public User(String id, String companyId, long createDate, String loginName, String password, String enMenuName, String ynImprinter, String sealIds, String cardId, String cellPhone) {
		this.id = id;
		this.companyId = companyId;
		this.createDate = createDate;
		this.loginName = loginName;
		this.password = password;
		this.enMenuName = enMenuName;
		this.ynImprinter = ynImprinter;
		this.sealIds = sealIds;
		this.cardId = cardId;
		this.cellPhone = cellPhone;
	}

	/**
	 * Sets all eleven account fields. Each constructor repeats the assignments instead of
	 * delegating, so a new field in this group must be added to each constructor that should carry
	 * it.
	 */
	public User(String id, String companyId, long createDate, String loginName, String password, String enMenuName, String ynImprinter, String sealIds, String cardId, String cellPhone, String ynMaintenanceStaff) {
		this.id = id;
		this.companyId = companyId;
		this.createDate = createDate;
		this.loginName = loginName;
		this.password = password;
		this.enMenuName = enMenuName;
		this.ynImprinter = ynImprinter;
		this.sealIds = sealIds;
		this.cardId = cardId;
		this.cellPhone = cellPhone;
		this.ynMaintenanceStaff = ynMaintenanceStaff;
	}

	public String getAdmin() {
		return admin;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getCheckedJY() {
		return checkedJY;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyPID() {
		return companyPID;
	}

	public long getCreateDate() {
		return createDate;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public String getEmail() {
		return email;
	}

	public String getEnMenuName() {
		return enMenuName;
	}

	public String getFaceFlag() {
		return faceFlag;
	}

	public String getFaceImage() {
		return faceImage;
	}

	public String getFaceImgPath() {
		return faceImgPath;
	}

	public String getFaceKey() {
		return faceKey;
	}

	public String getId() {
		return id;
	}

	public Integer getKeyKeepUser() {
		return keyKeepUser;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public String getLoginFlag() {
		return loginFlag;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getMenuType() {
		return menuType;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getNo() {
		return no;
	}

	/**
	 * Returns the Office object held by this User itself, so changes made through it are visible
	 * to every holder of the same reference.
	 */
	public Office getOffice() {
		return office;
	}

	public String getOfficeAndUserId() {
		return officeAndUserId;
	}

	public String getOldLoginDate() {
		return oldLoginDate;
	}

	public String getOldLoginIp() {
		return oldLoginIp;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String getRemarks() {
		return remarks;
	}

	/**
	 * Returns the stored list reference itself, so a caller that modifies the list also changes
	 * what this User holds.
	 */
	public List getRoleIdList() {
		return roleIdList;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public String getRoleType() {
		return roleType;
	}

	public String getSealIds() {
		return sealIds;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getTime() {
		return time;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public Integer getUseStatus() {
		return useStatus;
	}

	public String getUseStatusDesc() {
		return useStatusDesc;
	}

	public String getYnImprinter() {
		return ynImprinter;
	}

	public String getYnMaintenanceStaff() {
		return ynMaintenanceStaff;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isNewRecord() {
		return isNewRecord;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setCheckedJY(String checkedJY) {
		this.checkedJY = checkedJY;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCompanyPID(String companyPID) {
		this.companyPID = companyPID;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnMenuName(String enMenuName) {
		this.enMenuName = enMenuName;
	}

	public void setFaceFlag(String faceFlag) {
		this.faceFlag = faceFlag;
	}

	public void setFaceImage(String faceImage) {
		this.faceImage = faceImage;
	}

	public void setFaceImgPath(String faceImgPath) {
		this.faceImgPath = faceImgPath;
	}

	public void setFaceKey(String faceKey) {
		this.faceKey = faceKey;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKeyKeepUser(Integer keyKeepUser) {
		this.keyKeepUser = keyKeepUser;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public void setLoginFlag(String loginFlag) {
		this.loginFlag = loginFlag;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewRecord(boolean newRecord) {
		isNewRecord = newRecord;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	public void setOfficeAndUserId(String officeAndUserId) {
		this.officeAndUserId = officeAndUserId;
	}

	public void setOldLoginDate(String oldLoginDate) {
		this.oldLoginDate = oldLoginDate;
	}

	public void setOldLoginIp(String oldLoginIp) {
		this.oldLoginIp = oldLoginIp;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Stores the caller's list reference without copying it, so later edits to that list show up
	 * through getRoleIdList().
	 */
	public void setRoleIdList(List roleIdList) {
		this.roleIdList = roleIdList;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setSealIds(String sealIds) {
		this.sealIds = sealIds;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public void setUseStatus(Integer useStatus) {
		this.useStatus = useStatus;
	}

	public void setUseStatusDesc(String useStatusDesc) {
		this.useStatusDesc = useStatusDesc;
	}

	public void setYnImprinter(String ynImprinter) {
		this.ynImprinter = ynImprinter;
	}

	public void setYnMaintenanceStaff(String ynMaintenanceStaff) {
		this.ynMaintenanceStaff = ynMaintenanceStaff;
	}

	@Override
	public String toString() {
		// Omits checkedJY, companyPID, isChecked, loginCount, menuType, roleType, companyId,
		// enMenuName, sealIds, cardId, cellPhone and ynMaintenanceStaff. company is printed
		// without quotes, createDate and updateDate appear as raw long numbers, and office and
		// roleIdList use their own toString, printing "null" when unset.
		return "User{" +
				"id='" + id + '\'' +
				", admin='" + admin + '\'' +
				", company=" + company +
				", createDate=" + createDate +
				", delFlag=" + delFlag +
				", email='" + email + '\'' +
				", faceFlag='" + faceFlag + '\'' +
				", faceImage='" + faceImage + '\'' +
				", faceImgPath='" + faceImgPath + '\'' +
				", faceKey='" + faceKey + '\'' +
				", isNewRecord=" + isNewRecord +
				", keyKeepUser=" + keyKeepUser +
				", loginDate='" + loginDate + '\'' +
				", loginFlag='" + loginFlag + '\'' +
				", loginIp='" + loginIp + '\'' +
				", loginName='" + loginName + '\'' +
				", mobile='" + mobile + '\'' +
				", name='" + name + '\'' +
				", no='" + no + '\'' +
				", office=" + office +
				", officeAndUserId='" + officeAndUserId + '\'' +
				", oldLoginDate='" + oldLoginDate + '\'' +
				", oldLoginIp='" + oldLoginIp + '\'' +
				", password='" + password + '\'' +
				", phone='" + phone + '\'' +
				", photo='" + photo + '\'' +
				", remarks='" + remarks + '\'' +
				", roleIdList=" + roleIdList +
				", roleNames='" + roleNames + '\'' +
				", status=" + status +
				", time=" + time +
				", updateDate=" + updateDate +
				", useStatus=" + useStatus +
				", useStatusDesc='" + useStatusDesc + '\'' +
				", ynImprinter='" + ynImprinter + '\'' +
				'}';
	}
}
