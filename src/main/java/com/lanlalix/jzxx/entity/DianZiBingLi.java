/*
 * Read-only holder for one medical record: every field is set once in the constructor and has only
 * a getter, so a changed record means a new object.
 */
package com.lanlalix.jzxx.entity;

/**
 * 一条电子病历：病人姓名、年龄、电话、就诊医院、时间、病情、医生、描述和所属用户
 */
public class DianZiBingLi {

	private String name;
	private String age;
	private String mobile;
	private String hospital;
	private String time;
	private String departments;
	private String doctor;
	private String description;
	private String userId;

	/**
	 * Arguments go into fields in declaration order; all are strings, so age and time are kept as
	 * text and never parsed here.
	 */
	public DianZiBingLi(String name, String age, String mobile, String hospital, String time,
			String departments, String doctor, String description, String userId) {
		this.name = name;
		this.age = age;
		this.mobile = mobile;
		this.hospital = hospital;
		this.time = time;
		this.departments = departments;
		this.doctor = doctor;
		this.description = description;
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHospital() {
		return hospital;
	}

	public String getTime() {
		return time;
	}

	public String getDepartments() {
		return departments;
	}

	public String getDoctor() {
		return doctor;
	}

	public String getDescription() {
		return description;
	}

	public String getUserId() {
		return userId;
	}
}
