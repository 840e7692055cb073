/*
 * Holds the metadata of one voice work as public serializable fields, with helpers that build
 * display strings from them. The path-based getters combine PathConfig directories with
 * anchorCollection or the display title through String.format. getDisplayTitle prefers delAd over
 * recordName, and getShareTitle builds on it. duration is kept in milliseconds, and
 * getRoundedDuration, formatDuration and formatElapsed turn it into rounded, padded or compact
 * time values.
 */
package com.galdarex.fishes.api.session;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import java.io.Serializable;

public class TrackInfo implements Serializable{


	/**
	 * Fixed so that serialized instances still match the class after fields are added or changed.
	 */
	private static final long serialVersionUID = 3178760972923313283L;
	/**
	 * 声音作品生成的ID
	 */
	public String voiceId;
	/**
	 * 声音作品录制的ID
	 */
	public String realId;
	public String anchorId;
	public String singer;
	public int textVolumeRatio;
	public String authorId;
	/**
	 * 作品所属锚点名
	 */
	public String anchorCollection;

	public String title;// 作品名称
	public String name;
	public String voiceName;
	public String path;
	/**
	 * 作品播放路径
	 */
	public String pathUrl;
	public String iconUrl;
	public String text;
	public String questionText;
	public String answerText;
	public String musicUrl;
	public String musicName;
	public String musicData;
	public String realData;
	public String rawPcmFileName;
	public String mixPcmFileName;
	public String mixOldFileName;
	public int voicePerson;
	public String shareUrl;
	public String anchorImgUrl;
	public String anchorStyle;
	public String uploadId;
	public String lrcFileName;
	public String choiceMusic;
	public String mixFileName;
	public String delAd;
	public String checkStatus;
	public String recordName;
	public int anchorVolume;
	public int musicVolumeRatio;
	public int playCount = 0;
	public int uploadStatus;
	public int anchorDegree;
	public int size;
	public int speed;
	public int totalTime;
	public int beforeTextTime;
	public int afterTextTime;
	public int textInterval;
	public int loopTime;
	public int textLength;
	public int loopCount;
	/**
	 * Milliseconds, since the formatting helpers divide it by 1000 before splitting it into hours,
	 * minutes and seconds.
	 */
	public double duration;

	public boolean isChecked;
	/**
	 * 是否购买过mp3
	 */
	public boolean isMp3Purchased = false;
	/**
	 * 是否购买过mp4（视频导出）
	 */
	public boolean isMp4Purchased = false;
	/**
	 * 导出格式，例如 mp3、wav、mp4
	 */
	public String fileFormat;
	/**
	 * 字幕(lrc)文件路径
	 */
	public String lrcPath;
	/**
	 * 标记此作品的锚点是否已经购买
	 */
	public boolean isLrcPurchased = false;
	public boolean isVip = false;
	public int orderIndex;
	/**
	 * 背景音乐开始时间
	 */
	public String musicStartTime;
	/**
	 * 说明
	 */
	public String description;
	/**
	 * 合成时的语调（UserSettings.getIntonation）
	 */
	public String speechPitch;
	/**
	 * 保存时播放器中音频的时长，秒
	 */
	public String audioLength;
	
	/**
	 * 分享标题
	 * @return
	 */
	public String getShareTitle(){
		// Goes through getDisplayTitle, so a non-empty delAd replaces recordName in the share text
		// too.
		return String.format("", PathConfig.worksDirPath(),this.getDisplayTitle());
	}
	
	/**
	 * 获取作品的显示名称
	 * @return
	 */
	public String getDisplayTitle(){
		String displayTitle = String.format("", this.recordName);
		// delAd wins only when it is non-null and non-empty; otherwise the recordName version is
		// kept.
		if(null != this.delAd&&!"".equals(this.delAd))
			displayTitle = String.format("", this.delAd);
		return displayTitle;
	}
	/**
	 * 获取作品所在的锚点名
	 * @return
	 */
	public String getAnchorLabel(){
		return String.format("", PathConfig.worksDirPath(),this.anchorCollection);
	}
	/**
	 * 获取作品时长 毫秒
	 * @return
	 */
	public Long getRoundedDuration(){
		// Math.round on a double yields a long, which is boxed here; for example, 1234.5 ms
		// becomes 1235.
		return Math.round(duration);
	}

	public String getAnchorTag(){
		// Unlike getAnchorSummary, this passes anchorCollection with its file extension removed by
		// FileUtil.
		return String.format("", PathConfig.externalAppDirPath(),FileUtil.removeExtension(this.anchorCollection)+"");
	}
	
	/**
	 * 获取字符串形式的时长
	 * @return
	 */
	public String formatDuration(){
		// Worked example: a duration of 3725000 gives second 3725, then sec 5, 62 minutes, hour 1
		// and min 2, so "01", "02" and "05" are passed to the du_format resource. Anything under
		// 1000 ms returns early at the check below.
		int second = (int)((double)this.duration/1000);
		if(second<=0){
			return "";
		}
		int sec = second%60;
		second /=60; //分钟数
		int hour = second/60;
		int min = second -hour*60;
		// Each part is zero-padded to two digits, and an hour count of 100 or more keeps all its
		// digits.
		String secStr = sec<10?"0"+sec:String.valueOf(sec);
		String minStr = min<10?"0"+min:String.valueOf(min);
		String hourStr = hour<10?"0"+hour:String.valueOf(hour);
		return String.format(MyApplication.getInstance().getString(R.string.du_format), hourStr,minStr,secStr);
	}
	
	/**
	 * 获取作品所属锚点完整路径
	 * @return
	 */
	public String getAnchorSummary(){
		return String.format("", PathConfig.externalAppDirPath(),this.anchorCollection);
	}
	
	public String formatElapsed(){
		
		// The cast truncates. For example, 3725000 ms gives second 3725, which is split below into
		// hour 1, minute 2 and second 5.
		long second = ((long)(this.duration))/1000;
		long minute = 0;
		long hour = 0;
		// The comparisons are strict, so exactly 60 seconds stays as second 60 with minute 0, and
		// exactly 60 minutes is not carried into hours.
		if(second > 60){
			minute = second/60;
			second %= 60;
		}
		if(minute > 60){
			hour = minute/60;
			minute %= 60;
		}
		String elapsed = "";
		// Every branch needs a non-zero second remainder. For example, 120 s (minute 2, second 0)
		// or 1 h 0 min 5 s matches no branch, and the initial value is returned.
		if(hour==0 && minute == 0 && second != 0){
			elapsed = second + "";
		}else if(hour==0 && minute != 0 && second != 0){
			elapsed = minute + "" + second + "";
		}else if(hour != 0 && minute != 0 && second != 0){
			elapsed = hour + "" + minute + "" + second + "";
		}
		return elapsed;
	}
	
	
	
	

}
