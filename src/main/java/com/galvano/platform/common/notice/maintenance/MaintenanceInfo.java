package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 점검 정보
 */
public class MaintenanceInfo {

    /**
     * @serial {@link MaintenanceType}
     */
    private MaintenanceType mMaintenanceType;

    /**
     * @serial 점검 예외 사용자 정보
     */
    private List<String> mBypassUsers = new LinkedList<>();

    /**
     * @serial 점검 시작시간
     */
    private long mStartDate;

    /**
     * @serial 점검 종료 시간
     */
    private long mEndDate;

    /**
     * @serial 점검 인덱스
     */
    private int mIndex;

    /**
     * @serial 점검 제목
     */
    private String mTitle;

    /**
     * @serial 점검 기본 URL
     */
    private String mUrl;

    /**
     * @serial 점검 내용
     */
    private String mContent;

    /**
     * @serial 점검 게임 서버 정보
     */
    private List<String> mGameServers;

    /**
     * @serial 점검 플랫폼 코드
     */
    private int mPlatformCode;

    /**
     * @serial 점검 API 응답 원본 데이터
     */
    private JSONObject mRawData;

    /**
     * Builds from given values. mRawData stays null on this path.
     */
    public MaintenanceInfo(MaintenanceType maintenanceType, List<String> bypassUsers, long startDate, long endDate, int index, String title, String url, String content, List<String> gameServers, int platformCode) {
        this.mMaintenanceType = maintenanceType;
        this.mBypassUsers = bypassUsers;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mIndex = index;
        this.mTitle = title;
        this.mUrl = url;
        this.mContent = content;
        this.mGameServers = gameServers;
        this.mPlatformCode = platformCode;
    }

    /**
     * Parses the server response. On any missing key or wrong type the error is only logged.
     * Fields not yet assigned keep defaults: an empty bypass list, null for other objects and lists,
     * 0 for numbers, so a notice without its dates is never in force.
     */
    protected MaintenanceInfo(final JSONObject jsonObject) {
        this.mRawData = jsonObject;

        try {
            final JSONObject joypleCheckJson = this.mRawData.getJSONObject("joyple_check");

            this.mMaintenanceType = MaintenanceType.GetMaintenanceTypeByServerValue(joypleCheckJson.getInt("flag"));

            String bypassUsers = joypleCheckJson.getString("bypass_userkey");
            // "", a single space or the literal "null" mean no users, giving an empty mutable
            // LinkedList. Otherwise "a,b" gives the fixed-size list ["a", "b"]. Entries are not
            // trimmed here, so "a, b" keeps " b".
            if (bypassUsers.equals("") || bypassUsers.equals(" ") || bypassUsers.equals("null")) {
                this.mBypassUsers = new LinkedList<>();
            } else {
                this.mBypassUsers = Arrays.asList(bypassUsers.split(","));
            }

            final JSONObject infoJson = this.mRawData.getJSONObject("info");

            this.mIndex = infoJson.getInt("idx");
            this.mTitle = infoJson.getString("title");
            this.mContent = infoJson.getString("content");

            this.mUrl = infoJson.getString("url");

            this.mPlatformCode = infoJson.getInt("platform");

            String gameServers = infoJson.getString("gserver");
            // Same rule as bypass users: "", " " or "null" give an empty list, and any other text
            // is split on commas without trimming.
            if (gameServers.equals("") || gameServers.equals(" ") || gameServers.equals("null")) {
                this.mGameServers = new LinkedList<>();
            } else {
                this.mGameServers = Arrays.asList(gameServers.split(","));
            }

            this.mStartDate = infoJson.getLong("start_date");
            this.mEndDate = infoJson.getLong("end_date");
        } catch (Exception e) {
            // Logs the cause when there is one, otherwise the exception itself. The object is
            // still constructed.
            JoypleLogger.e(e.getCause() != null ? e.getCause().toString() : e.toString());
        }
    }

    /**
     * 점검 예외 사용자 정보를 반환합니다.
     * @return 점검 예외 사용자 정보(galvano-key)
     */
    public List<String> getBypassUsers() {
        return mBypassUsers;
    }

    /**
     * 점검 공지사항 타입을 반환합니다.
     * @return 공지사항 타입 : {@link MaintenanceType}
     */
    public MaintenanceType getMaintenanceType() {
        return mMaintenanceType;
    }

    /**
     * 점검 제목을 반환합니다.
     * @return 점검 제목
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 점검 내용을 반환합니다.
     * @return 점검 내용
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 점검 시작시간을 반환합니다.
     * @return 점검 시작시간
     */
    public long getStartDate() {
        return mStartDate;
    }

    /**
     * 점검 종료시간을 반환합니다.
     * @return 점검 종료시간
     */
    public long getEndDate() {
        return mEndDate;
    }

    /**
     * 점검 기본 URL을 반환합니다.
     * @return 점검 기본 URL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 적용범위 게임 서버 리스트를 반환합니다.
     * @return 적용범위 게임서버 리스트
     */
    public List<String> getGameServers() {
        return mGameServers;
    }

    /**
     * 서버 플랫폼 코드를 반환합니다.
     * @return 플랫폼 코드
     */
    public int getPlatformCode() {
        return mPlatformCode;
    }

    /**
     * 공지사항 인덱스를 반환합니다.
     * @return 공지사항 인덱스
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * Joyple API 서버 점검 응답 원본 데이터를 반환합니다.
     * @return JSONObject Data
     */
    public JSONObject getRawData() {
        return mRawData;
    }

    /**
     * 점검 예외 사용자인지 검색합니다.
     * @param userKey
     * @return 검색 결과
     */
    public boolean isBypassUser(final String userKey) {
        // Matches only a trimmed entry equal to userKey: entry "12345" does not match key "234".
        for (String bypassUser : mBypassUsers) {
            if (bypassUser.trim().equals(userKey)) {
                return true;
            }
        }
        return false;
    }
}
