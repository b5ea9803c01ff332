/*
 * Converts records between the loose Map<String, Object> form and ThinkInfoDb, SceneInfo,
 * UserShowInfo and SuperManInfo, with one method each way per type and the same key names in both
 * directions. Most values pass through String.valueOf, so a missing key becomes the text "null"
 * rather than null and numbers become text; the few cast fields need Integer values. A round trip
 * therefore need not give back an equal map: a numeric eloNum read in comes back as a String.
 */
package com.dalrebex.sdd.util;

import com.dalrebex.sdd.form.SceneInfo;
import com.dalrebex.sdd.form.SuperManInfo;
import com.dalrebex.sdd.form.ThinkInfoDb;
import com.dalrebex.sdd.form.UserShowInfo;

import java.util.HashMap;
import java.util.Map;

public class DataBaseUtil {

	/** =================================================思考 =========================== */
	// Map--- db
	public static ThinkInfoDb mapToThinkInfoDb(Map<String, Object> map) {

		// The record id is read from the key "id" into tid; the other text fields keep the names
		// of their keys.
		ThinkInfoDb thinkInfo = new ThinkInfoDb();
		thinkInfo.setImgUrl(String.valueOf(map.get("imgUrl")));
		thinkInfo.setTid(String.valueOf(map.get("id")));
		thinkInfo.setUsername(String.valueOf(map.get("username")));
		thinkInfo.setPublishTime(String.valueOf(map
				.get("publishTime")));
		thinkInfo.setEloNum(String.valueOf(map.get("eloNum")));
		thinkInfo.setSceneId(String.valueOf(map.get("sceneId")));
		thinkInfo.setHeadimg(String.valueOf(map.get("headimg")));
		thinkInfo.setUserId(String.valueOf(map.get("userId")));
		// anonymity and experience must be Integers. Any other type throws ClassCastException,
		// and an absent key throws NullPointerException when unboxed for the int setter.
		thinkInfo.setAnonymity((Integer) map.get("anonymity"));
		thinkInfo.setCont(String.valueOf(map.get("cont")));
		thinkInfo.setHeat(String.valueOf(map.get("heat")));
		thinkInfo.setExperience((Integer) map.get("experience"));
		return thinkInfo;
	}

	// DB---Map
	public static Map<String, Object> thinkInfoTOMap(ThinkInfoDb thinkInfo) {
		// Writes each getter's value under the key mapToThinkInfoDb reads it from, with tid going
		// back under "id".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgUrl", thinkInfo.getImgUrl());
		map.put("id", thinkInfo.getTid());
		map.put("username", thinkInfo.getUsername());
		map.put("publishTime", thinkInfo.getPublishTime());
		map.put("eloNum", thinkInfo.getEloNum());
		map.put("sceneId", thinkInfo.getSceneId());
		map.put("headimg", thinkInfo.getHeadimg());
		map.put("userId", thinkInfo.getUserId());
		map.put("anonymity", thinkInfo.getAnonymity());
		map.put("cont", thinkInfo.getCont());
		map.put("heat", thinkInfo.getHeat());
		map.put("experience", thinkInfo.getExperience());
		return map;
	}

	/** =============================场景========================================== */
	// Map--- db
	public static SceneInfo mapToSceneInfo(Map<String, Object> map) {

		// Nine keys are copied, all as text, including experience, which the think and user
		// conversions cast to Integer instead.
		SceneInfo sceneInfo = new SceneInfo();
		sceneInfo.setImgUrl(String.valueOf(map.get("imgUrl")));
		sceneInfo.setSid(String.valueOf(map.get("id")));
		sceneInfo.setState(String.valueOf(map.get("state")));
		sceneInfo
				.setVersion(String.valueOf(map.get("version")));
		sceneInfo.setExperience(String.valueOf(map
				.get("experience")));
		sceneInfo.setTitle(String.valueOf(map.get("title")));
		sceneInfo.setImgSmall(String.valueOf(map
				.get("imgSmall")));
		sceneInfo.setImgGauss(String.valueOf(map
				.get("imgGauss")));
		sceneInfo.setCont(String.valueOf(map.get("cont")));
		return sceneInfo;
	}

	// DB---Map
	public static Map<String, Object> SceneInfoTOMap(SceneInfo sceneInfo) {
		// Mirrors mapToSceneInfo key for key, with sid written under "id".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgUrl", sceneInfo.getImgUrl());
		map.put("id", sceneInfo.getSid());
		map.put("state", sceneInfo.getState());
		map.put("version", sceneInfo.getVersion());
		map.put("experience", sceneInfo.getExperience());
		map.put("title", sceneInfo.getTitle());
		map.put("imgSmall", sceneInfo.getImgSmall());
		map.put("imgGauss", sceneInfo.getImgGauss());
		map.put("cont", sceneInfo.getCont());
		return map;
	}

	/** ============================用户详情===================================== */

	// Map---db
	public static UserShowInfo mapToUserShowInfo(Map<String, Object> map) {

		// The count keys feed setters of other names, e.g. attentioncount goes to setGuanzhu and
		// fanscount to setTingzhong.
		UserShowInfo userShowInfo = new UserShowInfo();
		userShowInfo.setUserId(String.valueOf(map.get("id")));
		userShowInfo.setNickName(String.valueOf(map.get("nickName")));
		userShowInfo.setHeadImg(String.valueOf(map.get("headImg")));
		userShowInfo
				.setExperience((Integer) map.get("experience"));
		userShowInfo.setRegTime(String.valueOf(map
				.get("regTime")));
		userShowInfo
				.setGuanzhu(String.valueOf(map.get("attentioncount")));
		userShowInfo
				.setTingzhong(String.valueOf(map.get("fanscount")));
		userShowInfo
				.setFabiao(String.valueOf(map.get("tinkingcount")));
		userShowInfo.setRentong(String.valueOf(map
				.get("selfiidentitycount")));
		userShowInfo.setShoucang(String.valueOf(map
				.get("collectcount")));
		userShowInfo.setPinglun(String.valueOf(map.get("commentcount")));
		// attention, like experience, must be an Integer.
		userShowInfo.setAttention((Integer) map.get("attention"));
		return userShowInfo;
	}

	// DB---Map
	public static Map<String, Object> UserShowInfoTOMap(
			UserShowInfo userShowInfo) {
		// Uses the keys mapToUserShowInfo reads, so getGuanzhu's value returns under
		// attentioncount, and likewise for the other counts.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", userShowInfo.getUserId());
		map.put("nickName", userShowInfo.getNickName());
		map.put("headImg", userShowInfo.getHeadImg());
		map.put("experience", userShowInfo.getExperience());
		map.put("regTime", userShowInfo.getRegTime());
		map.put("attentioncount", userShowInfo.getGuanzhu());
		map.put("fanscount", userShowInfo.getTingzhong());
		map.put("tinkingcount", userShowInfo.getFabiao());
		map.put("selfiidentitycount", userShowInfo.getRentong());
		map.put("collectcount", userShowInfo.getShoucang());
		map.put("commentcount", userShowInfo.getPinglun());
		map.put("attention",userShowInfo.getAttention());
		return map;
	}


	/**===================================超级叨叨=============================================*/
	// Map---db
		public static SuperManInfo mapToSuperManInfo(Map<String, Object> map) {

			// Only five keys are read; any other entries in the map are ignored.
			SuperManInfo superManInfo = new SuperManInfo();
			superManInfo.setUserId(String.valueOf(map.get("id")));
			superManInfo.setNickName(String.valueOf(map.get("nickName")));
			superManInfo.setHeadImg(String.valueOf(map.get("headImg")));
			superManInfo
					.setExperience(String.valueOf(map.get("experience")));
			// isFans must be an Integer, while experience is kept as text here.
			superManInfo.setIsFans((Integer) map.get("isFans"));
			return superManInfo;
		}

		// DB---Map
		public static Map<String, Object> superManInfoTOMap(
				SuperManInfo superManInfo) {
			// Writes the same five keys back, with userId under "id".
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", superManInfo.getUserId());
			map.put("nickName", superManInfo.getNickName());
			map.put("headImg", superManInfo.getHeadImg());
			map.put("experience", superManInfo.getExperience());
			map.put("isFans", superManInfo.getIsFans());
			
			return map;
		}
}
