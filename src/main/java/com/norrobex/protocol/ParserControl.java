/*
 * Turns a server response stream into control objects and passes each to the request through
 * notifyControl. The entry point parser(response, request) maps the request's function id to a
 * parser type, and the three-argument overload sends the stream to one reader per type. Each
 * reader pulls fields from a DataInputStream in a fixed order that has to match the server's byte
 * layout, and most of them stop early when the request's listener is gone. The generic path reads
 * a header of key/value properties, then a body of typed controls built by CFactory. The start-up
 * reader writes into the shared AppConfig.startGetDataTask object, section by section.
 */
package com.norrobex.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.misc.ByteDecoder;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.StreamResponse;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBookContent;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.dataControl.DCMonthlyBookList;
import com.norrobex.protocol.control.otherControl.AutoLoginInfo;
import com.norrobex.protocol.control.otherControl.BookCoverImgID;
import com.norrobex.protocol.control.otherControl.BookUpdateListInfo;
import com.norrobex.protocol.control.otherControl.ImageInfo;
import com.norrobex.protocol.control.otherControl.LoginInfo;
import com.norrobex.protocol.control.otherControl.MessageCount;
import com.norrobex.protocol.control.otherControl.SmsInfo;
import com.norrobex.protocol.control.otherControl.StartGetData;
import com.norrobex.protocol.control.otherControl.StatsticsData;
import com.norrobex.protocol.control.otherControl.VerificationCodeInfo;
import com.norrobex.protocol.control.otherControl.VersionInfo;
import com.norrobex.protocol.data.BookUpdateInfo;
import com.norrobex.protocol.data.RankTabInfo;
import com.norrobex.protocol.data.StartLogoInfo;
import com.norrobex.protocol.data.StartLogoUnit;
import com.norrobex.util.PacketWriter;
import com.norrobex.util.UrlParams;
import com.jb.jump.RecJumper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:协议解析control
 */
public class ParserControl {
	/**
	 * Keys for the keyword section of the start-up response: each entry is an int key from this
	 * group followed by one UTF string value.
	 */
	private static final int KEYWORD_DATA_TYPE = 10001;
	private static final int KEYWORD_SERVER_TIME = 10002;
	private static final int KEYWORD_BOOK_CURRENT_MN = 10003;
	private static final int KEYWORD_BOOK_NEXT_MN = 10004;
	
	/**
	 * 获取解析类型
	 * @param funtionId
	 * @return
	 */
	private static ProtocolParserType getParseType(int funtionId){
		// Any function id not listed below keeps this default, so it is read by the generic
		// header-plus-body protocol parser.
		ProtocolParserType parserType = ProtocolParserType.PROTOCOL_PARSRE;
		switch (funtionId) {
		case 11:
			parserType = ProtocolParserType.VERSION_VALIDATION_PARSER;
			break;
		case 4476:
			parserType = ProtocolParserType.AUTO_LOGIN;			
			break;
		case 4524:
			parserType = ProtocolParserType.AUTO_LOGIN_GO;			
			break;
		// Function id -1 selects the start-up data reader that fills AppConfig.startGetDataTask.
		case -1:
			parserType = ProtocolParserType.START_GET_DATA;			
			break;
		case 26:
			parserType = ProtocolParserType.IMAGE_PARSER;
			break;
		case 5:
			parserType = ProtocolParserType.VERIFICATION_CODE;
			break;
		case 4491:
			parserType = ProtocolParserType.STARTDISPLAYATTIME;
			break;
		case 4451:
			parserType = ProtocolParserType.GETBOOKCOVERID;
			break;
		default:
			break;
		}
		return parserType;
	}
	
	/**
	 * Callers that already know the parser type, such as the login and JSON types that
	 * getParseType never returns, call this overload directly.
	 */
	public static void parser(StreamResponse response, 
			ProtocolRequest request, ProtocolParserType parserType) throws Exception{
		switch (parserType) {
		case PROTOCOL_PARSRE:
			protocolParser(response, request);
			break;
		case PROTOCOL_JSON_PARSRE:
			protocolJSONParser(response, request);
			break;
		case IMAGE_PARSER:
			imageParser(response, request);
			break;
		case VERSION_VALIDATION_PARSER: 
			versionControlParser(response, request);
			break;
		case BOOK_UPDATE_PARSER:
			bookUpdateParser(response, request);
			break;
		case LOGIN_PARSER:
        case REG_PARSER:
        case CHECK_USER_EXISTS:
        case CHANGE_PW:
        case SMS_CODE_CHECK:
        case CHECK_QQ_LOGIN:
        case BIND_QQ:
        	loginParser(response, request, parserType);
			break;
        case VERIFICATION_CODE:
        	verificationCodeInfoParser(response, request);
			break;
        case START_GET_DATA:
        	parserStartGetData(response, request);
            
            break;
        case SMS_DOWN_PARSER:
        	smsInfoParser(response, request);
			break;
		 case AUTO_LOGIN:
	        	autoLoginParser(response, request);
				break;
		 case AUTO_LOGIN_GO:
	        	autoLoginGoParser(response, request);
				break;
		 case MONTHLY_BOOKLIST:
		 	 monthlyBooklistParser(response, request);
			 break;
		 case MESSAGE_COUNT:
		 	 messageCountParser(response, request);
			 break;
		 case ACTION_RESULT:
			 actionResultParser(response, request);
			 break;
		 case STARTDISPLAYATTIME:
			 startDisplayAtTimeParser(response, request);
			 break;
		case GETBOOKCOVERID:
			parserBookCoverID(response, request);
			break;
		case STATSICS:
			parserStat(response, request);
			break;
		// A type with no case here reads nothing and notifies no one, so the request gets no
		// callback.
		default:
			break;
		}
	}
	
	/**
	 * Reads the whole remaining stream as one UTF-8 JSON text and wraps it in a RawControl without
	 * parsing its fields.
	 */
	private static void protocolJSONParser(StreamResponse response, ProtocolRequest request) throws Exception {
		DataInputStream dis = response.getStream();
		int data = 0;
		PacketWriter pw = new PacketWriter();
		// Copies byte by byte until read() returns -1, so this only ends when the server closes
		// the stream.
		while ((data = dis.read())!= -1){
			pw.writeByte(data);
		}
		
		byte[] temp = pw.toByteArray();
		String jsonString = new String(temp, "UTF-8");
		RawControl raw = new RawControl(jsonString);
		pw.close();
		// The listener is checked only after the full body has been read, and the stream is closed
		// only when someone will be notified.
		if(!request.isListenerGone()){
			dis.close();
			request.notifyControl(raw, response.isSuccess());
		}
	}
	/**
	 * 根据请求的ProtocolReqest对象来选择合适的解析器
	 * @param response
	 * @param request
	 * @throws Exception
	 */
	public static void parser(StreamResponse response, ProtocolRequest request) throws Exception {
		// A null response or request is ignored quietly, with no callback at all.
		if(response == null || request == null)return;
		
		// The function id alone decides the parser type. For example, id 26 maps to IMAGE_PARSER
		// and an unlisted id such as 1000 maps to PROTOCOL_PARSRE.
		ProtocolParserType parserType = getParseType(request.getFunId());
		parser(response, request, parserType);
	}

	/**
	 * 解析消息行数
	 * @param response 返回数据
	 * @param request 请求对象
	 * @throws java.io.IOException
	 */
	private static void messageCountParser(StreamResponse response, ProtocolRequest request) throws IOException {
		// Layout is a single int holding the message count.
		if(request.isListenerGone()) return;
		DataInputStream dis = response.getStream();
		int msgCount = dis.readInt();
		MessageCount mc = new MessageCount(msgCount);
		request.notifyControl(mc, response.isSuccess());
	}
	/**
	 * Layout is one UTF string holding the cover image id.
	 */
	private static void parserBookCoverID(StreamResponse response, ProtocolRequest request)throws IOException{
		if(request.isListenerGone()) return;
		DataInputStream dis = response.getStream();
		String imageId = dis.readUTF();
		request.notifyControl(new BookCoverImgID(imageId), response.isSuccess());
	}
	
	
	/**
	 * 获得启动时间数据
	 *
	 * @param response 返回数据
	 * @param request 请求对象
	 * @throws java.io.IOException
	 */
	private static void parserStartGetData(StreamResponse response,
											ProtocolRequest request) throws IOException {

		// Unlike most readers here, this one does not check for a gone listener before reading.
		DataInputStream dis = response.getStream();
		// A weight of zero or less skips the whole body, and in that case no control is sent to
		// the request.
		int weight = dis.readInt();
		if (weight > 0) {

			// Fields are written into the shared AppConfig.startGetDataTask object, so values left
			// from earlier calls stay in place for any section this response leaves out.
			StartGetData sgd = AppConfig.startGetDataTask;
			// The keyword section is a count followed by that many (int key, UTF value) pairs.
			int dataLen = dis.readInt();
			int dataType = -1;
			for (int i = 0; i < dataLen; i++) {
				dataType = dis.readInt();
				switch (dataType) {
				case KEYWORD_DATA_TYPE:
					sgd.setDataType(dis.readUTF());
					break;
				case KEYWORD_SERVER_TIME:
					sgd.setServerTime(dis.readUTF());
					break;
				case KEYWORD_BOOK_CURRENT_MN:
					sgd.setCurrentMnStr(dis.readUTF());
					break;
				case KEYWORD_BOOK_NEXT_MN:
					sgd.setNextMnStr(dis.readUTF());
					break;
				// An unknown key still consumes its UTF value, which keeps the stream lined up for
				// the next pair.
				default:
					dis.readUTF();
					break;
				}
			}
			// The data-type keyword read above decides whether the section list follows, so the
			// keyword loop has to finish first.
			String dataType_ = sgd.getDataType();
			// Only the value "1" turns on the section list. Any other value, or a missing keyword,
			// ends the parse after the keywords.
			if (dataType_ != null && dataType_.equals("1")) {
				int dataCnt = dis.readInt();
				int dataType_Flag = -1;
				for (int i = 0; i < dataCnt; i++) {
					// Each section starts with a one-byte flag. Most section readers then read
					// their own int length and parse their fields directly without using that
					// length to bound the read.
					dataType_Flag = dis.readByte();
					switch (dataType_Flag) {
        				case 4:// 服务器地址
        					// Flag 4 carries the list of server addresses.
        					parserServerList(dis, sgd);
        					break;
        				case 5:// 社区地址
        					parserCommunityAdr(dis, sgd);
        					break;
        				case 3:// 自定制启动画面
        					parserCustomizeLogo(dis, sgd);
        					break;
        				case 7:// 搜索热词
        					parserSearchHotKeyList(dis, sgd);
        					break;
        				case 8:// 简单业务控制
        					parserSimpleControlData(dis, sgd);
        					break;
        				case 11:// 启动画面
        					parserStartLogo(dis, sgd);
					    break;
				    case 20:
					    //统计服务器上搜索热词信息
					    parserHotKeyInof(dis, sgd);
					    break;
					    
				    case 21:
					    parserPackageName(dis, sgd);
					    break;
					// The function id is read here only so it can be logged.
					case 22://服务器推送开关
						int funid = request.getFunId();
						LogUtil.log("parserAppPushSwitch funid>>"+funid);
					    parserAppPushSwitch(dis, sgd);
					    break;
					case 23:
						parserSuperRecomText(dis, sgd);
						break;
					case 24:
						parserSysSwitch(dis, sgd);
						break;
					case 25:
						//书库分类标签排序
						parserRankTapInfo(dis,sgd);
						break;
					// Flag 27 has no length prefix: it is a bare int that is stored as the version
					// update flag.
					case 27:
					    //版本更新
					    int verId = dis.readInt();
                        sgd.setVersionUpdateFlag(verId);
                        break;
				    // An unknown flag is skipped by its int length prefix, so new sections on the
				    // server side do not break this loop.
				    default:
					    parserDefault(dis);
					    break;
				}
			}
		}
		// The same shared object is sent to the request, carrying fields from this response and
		// any earlier ones.
		request.notifyControl(sgd, response.isSuccess());
		}
	}
	
	/**
	 * 解析排行标签信息
	 * @param dis
	 * @param sgd
	 * @throws java.io.IOException
	 */
	public static void parserRankTapInfo(DataInputStream dis, StartGetData sgd) throws IOException {
	    
        // The length prefix is read only to move past it; the count that follows drives the loop.
        int len = dis.readInt();//长度
        int count = dis.readInt();//总数
        List<RankTabInfo> infolist = new ArrayList<RankTabInfo>();
        for (int i = 0; i < count; i++) {
            String cn = dis.readUTF();
            int id = dis.readInt();
            RankTabInfo topNid = new RankTabInfo(cn,id);
            infolist.add(topNid);
        }
        
        // The tab list goes through a static setter on StartGetData, not onto the sgd instance.
        // Each call replaces the list, even with an empty one when the count is zero.
        StartGetData.setRankTabs(infolist);
	    
	}
	
	/**
	 * 解析系统开关
	 * @param dis
	 * @param sgd
	 * @throws IOException
	 */
	public static void parserSysSwitch(DataInputStream dis, StartGetData sgd) throws IOException {
		// The section is a length, then a count of (int tag, value) entries.
		int len = dis.readInt();
		int count = dis.readInt();
		// Tags 1 to 6 each carry one boolean. For example, tag 3 followed by byte 1 sets the
		// deep-statistics switch to true.
		for (int i = 0; i < count; i++) {
			int tag = dis.readInt();
			switch (tag) {
				case 1:
					boolean statisPerformance = dis.readBoolean();					
					sgd.setStatisPerformance(statisPerformance);
					break;
				case 2:
					boolean statisUserBehavior = dis.readBoolean();					
					sgd.setStatisUserBehavior(statisUserBehavior);
					break;
				case 3:
					boolean statisDeep = dis.readBoolean();					
					sgd.setStatisDeep(statisDeep);
					break;
				case 4:
					boolean statisError = dis.readBoolean();					
					sgd.setStatisError(statisError);
					break;
				case 5:
					boolean showReadEndingRec = dis.readBoolean();					
					sgd.setShowReadEndingRec(showReadEndingRec);
					break;
				case 6://是否走移动代码
					boolean useMobileCode = dis.readBoolean();					
					sgd.setUseMobileCode(useMobileCode);
					break;
				// An unknown tag is skipped by reading a UTF string, so an unknown switch must be
				// sent as a string and not as a boolean.
				default:
					dis.readUTF();
					break;
			}
		}
	}
	
	/**
	 * Layout is a length, then one UTF string stored as the super recommendation text.
	 */
	public static void parserSuperRecomText(DataInputStream dis, StartGetData sgd) throws IOException {
		int len = dis.readInt();
		String url = dis.readUTF();
		sgd.setSuperRecomText(url);
		
	}
	/**
	 * Layout is a length, then one int on/off value stored as the push switch.
	 */
	public static void parserAppPushSwitch(DataInputStream dis, StartGetData sgd) throws IOException {
		int len = dis.readInt();
		int onOff = dis.readInt();
		sgd.setAppOnOff(onOff);
		LogUtil.log(" parserAppPushSwitch();"+onOff);
	}
	
	/**
	 * Entries are (int type, UTF value) pairs; only type 1 is kept, as the package name, and any
	 * other type has its string skipped.
	 */
	public static void parserPackageName(DataInputStream dis, StartGetData sgd)
			throws IOException {

		int len = dis.readInt();

		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			int type = dis.readInt();
			switch (type) {
			case 1:
				String packageName = dis.readUTF();
				sgd.setPackageName(packageName);
				break;
			default:
				dis.readUTF();
				break;
			}
		}
	}
	
	/**
	 * 解析热词统计信息
	 * @param dis
	 * @param sgd
	 * @throws IOException
	 */
	public static void parserHotKeyInof(DataInputStream dis,
			StartGetData sgd ) throws IOException {
		
		// Layout is a length, then the hot-word version and the modulus value, each read as an
		// int.
		int len = dis.readInt();

	    int curVer = dis.readInt();//版本
	    int curModual = dis.readInt();//取模
	    
	    sgd.setSrchHotWordVersion(curVer);
	    sgd.setSrchHotWordMods(curModual);
		
		
		
	}
	
	
	
	
    /**
     * 解析启动画面信息
     * 
     * @param dis
     * @param sgd
     * @throws java.io.IOException
     */
    public static void parserStartLogo(DataInputStream dis,
                                       StartGetData sgd) throws IOException {
        // After the length come a start time and an end time as longs, the image version as an
        // int, then a counted list of (int id, UTF image) units.
        int len = dis.readInt();//数长度

        StartLogoInfo startLogoInfo = new StartLogoInfo();
        startLogoInfo.setStartTime(dis.readLong());//起始时间
        startLogoInfo.setEndTime(dis.readLong());//结束时间
        startLogoInfo.setImgVersion(dis.readInt());//图片版本

        // A count of zero still stores a StartLogoInfo with an empty list, which replaces any
        // earlier logo info.
        int logoCount = dis.readInt();//启动画面数
        List<StartLogoUnit> logoList = new ArrayList<StartLogoUnit>();
        for (int i = 0; i < logoCount; i++) {
            int id = dis.readInt();
            String img = dis.readUTF();
            StartLogoUnit unit = new StartLogoUnit(id, img);
            logoList.add(unit);
        }
        startLogoInfo.setLogoList(logoList);
        sgd.setStartLogoInfo(startLogoInfo);
    }

    /**
     * 简单业务控制
     * 
     * @param dis
     * @param sgd
     * @throws java.io.IOException
     */
    public static void parserSimpleControlData(DataInputStream dis,
                                               StartGetData sgd) throws IOException {
        // The first int is the section length; the second is the number of (int type, UTF value)
        // entries.
        int dataLen = dis.readInt();

        int eachDataLen = dis.readInt();
        if (eachDataLen > 0) {
            for (int i = 0; i < eachDataLen; i++) {
                int dataType = dis.readInt();
                String dataTmpStr = dis.readUTF();
                // Types 1 to 3 set the update cycle, the tip shown after a successful
                // registration, and the action for that tip; the string for any other type is read
                // and dropped.
                if (dataType == 1) {
                    sgd.setVersionUpdateCycle(dataTmpStr);
                } else if (dataType == 2) {
                    sgd.setTipAfterRegistSucc(dataTmpStr);
                } else if (dataType == 3) {
                    sgd.setActionOnTipAfterRegistSucc(dataTmpStr);
                }
            }
        }
    }

    /**
     * 搜索热词
     * 
     * @param dis
     * @param sgd
     * @throws java.io.IOException
     */
    public static void parserSearchHotKeyList(DataInputStream dis,
                                              StartGetData sgd) throws IOException {
        // This length decides whether a keyword list follows the time string.
        int len = dis.readInt();

        // The time string is always present, even when the length is zero.
        String keysTime = dis.readUTF();

        // With a length of zero only the time string is read. A key count of zero leaves any
        // earlier search key list in place.
        if (len > 0) {
            int keyCount = dis.readInt();
            if (keyCount > 0) {
                List<String> hotKeyList = new ArrayList<String>();
                for (int i = 0; i < keyCount; i++) {
                    hotKeyList.add(dis.readUTF());
                }
                sgd.setSearchKeys(hotKeyList);
            }
        }
        // The keys time is stored in every case, even when no keys were sent.
        sgd.setSearchKeysTime(keysTime);
    }

    /**
     * 服务器地址
     *
     * @param dis
     * @param sgd
     * @throws java.io.IOException
     */
    public static void parserServerList(DataInputStream dis, StartGetData sgd)
            throws IOException {
        int len = dis.readInt();

        int serverCount = dis.readInt();
        // A count of zero leaves the earlier server list in place instead of clearing it.
        if (serverCount > 0) {
            List<String> serverList = new ArrayList<String>();

            for (int i = 0; i < serverCount; i++) {
                serverList.add(dis.readUTF());
            }
            sgd.setServerList(serverList);
        }
    }



    /**
     * 获得自定制启动画面
     * 
     * @param dis
     * @param sgd
     * @throws java.io.IOException
     */
    public static void parserCustomizeLogo(DataInputStream dis,
                                           StartGetData sgd) throws IOException {
        // 自定义启动画面
        int len = dis.readInt();

        // 开始时间
        sgd.setLogoStarttime(dis.readUTF());
        // 结束时间
        sgd.setLogoEndtime(dis.readUTF());
        // The image bytes follow with their own int length; a negative length makes readBytes
        // throw an IOException.
        int byteLen = dis.readInt();
        byte[] imgBytes = readBytes(dis, byteLen);
        // BitmapFactory returns null for bytes it cannot decode, so the special logo may be stored
        // as null.
        sgd.setSpecialLogo(BitmapFactory.decodeByteArray(imgBytes, 0,
                imgBytes.length));
    }

    /**
     * 获得社区连接如地址
     * 
     * @param dis
     * @param sgd
     * @throws java.io.IOException
     */
    public static void parserCommunityAdr(DataInputStream dis,
                                          StartGetData sgd) throws IOException {
        // The section is a length, then a count of (int type, UTF url) pairs, and each type is
        // written to its own field.
        int dataLen = dis.readInt();
        int count = dis.readInt();

        int dataType = -1;
        for (int i = 0; i < count; i++) {
            dataType = dis.readInt();
            switch (dataType) {

                // Types 5 and 6 both write the phone number URL, so when both appear the later one
                // wins.
                case 5:
                case 6:
                    sgd.setPhoneNumUrl(dis.readUTF());
                    break;
                case 7:
                    sgd.setForgetPWUrl(dis.readUTF());
                    break;
                case 8:
                    sgd.setProtectPWUrl(dis.readUTF());
                    break;
                case 13:// 登陆地址
                    sgd.setLoginUrl(dis.readUTF());
                    break;
                case 12:// 注册地址
                    sgd.setRegUrl(dis.readUTF());
                    break;
                case 14:// 验证码图片地址
                    sgd.setAuthCodeUrl(dis.readUTF());
                    break;
                case 15:
                    sgd.setCheckUserExists(dis.readUTF());
                    break;
                case 16:
                    sgd.setChangePwdUrl(dis.readUTF());
                    break;
                case 17:
                    sgd.setNewEpayUrl(dis.readUTF());
                    break;
                case 18:
                    sgd.setBindQQUrl(dis.readUTF());
                    break;
                case 19:
                    sgd.setSmsCodeCheck(dis.readUTF());
                    break;
                case 20:
                    sgd.setSmsDownCodeUrl(dis.readUTF());
                    break;
                case 21:
                    sgd.setAliPayOrderUrl(dis.readUTF());
                    break;
                case 22:
                    sgd.setCartoonPayList(dis.readUTF());
                    break;
                case 23:
                    // Type 23 writes to the static RecJumper.baseUrl and not to sgd; an empty
                    // string leaves the current value.
                    String baseUrl = dis.readUTF();
                    if (!baseUrl.equals("") && baseUrl != null) {
                        RecJumper.baseUrl = baseUrl;
                    }
                    break;
                case 24:
                    sgd.setMobileMMUrl(dis.readUTF());
                    break;
                case 9:
                    sgd.setBindPhoneChinaMobile(dis.readUTF());
                    break;
                case 10:
                    sgd.setBindPhoneChinaUnicom(dis.readUTF());
                    break;
                case 11:
                    sgd.setBindPhoneChinaTelecom(dis.readUTF());
                    break;
                case 25:
                    sgd.setWxAppId(dis.readUTF());
                    break;
                case 26:
                	sgd.setWxAppKey(dis.readUTF());
                    break;
                case 27:
                	sgd.setWxPartnerId(dis.readUTF());
                    break;
                case 28:
                    sgd.setCodeContentChinaMobile(dis.readUTF());
                    break;
                case 29:
                    sgd.setCodeContentChinaUnicom(dis.readUTF());
                    break;
                case 30:
                    sgd.setCodeContentChinaTelecom(dis.readUTF());
                    break;
                case 31:
                    sgd.setCodeRegex(dis.readUTF());
                    break;
                case 32:
                    sgd.setGooglePayUrl(dis.readUTF());
                    break;
                // An unknown type still consumes its UTF value, which keeps the pairs lined up.
                default:
                    dis.readUTF();
                    break;
            }
        }
    }

    /**
     * Skips a section by its int length prefix. A length of zero or less reads nothing more.
     */
    private static void parserDefault(DataInputStream dis) throws IOException {
        int len = dis.readInt();
        if (len > 0) {
            readBytes(dis, len);
        }
    }

    /**
     * Reads exactly len bytes. For example, len 20000 copies in chunks of at most 8192 bytes, such
     * as 8192, 8192 and 3616, until nothing remains.
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid length: " + len);
        }
        // The starting capacity is capped at 8192, so a large length from the stream does not
        // reserve that much memory before the bytes actually arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            // The stream ending before len bytes is reported as an EOFException instead of
            // returning a short array.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

	/**
	 * 解析验证码
	 *
	 * @param response 返回数据
	 * @param request 请求对象
	 * @throws java.io.IOException
	 */
	private static void verificationCodeInfoParser(StreamResponse response,
            ProtocolRequest request)
	        throws IOException {
		if (request.isListenerGone()) {
			return;
		}
		DataInputStream dis = response.getStream();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int b = 0;
		// Collects every remaining byte as the captcha image data.
		while ((b = dis.read()) != -1) {
			output.write(b);
		}
		output.flush();
		byte[] data = output.toByteArray();
		// The bitmap is null when the bytes are not a decodable image, and it is passed on as is.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		request.notifyControl(new VerificationCodeInfo(bitmap), response.isSuccess());
		if (output != null) {
			output.close();
		}
		
	}

	/**
	 * 短信包月下发信息解析
	 *
	 * @param response 返回数据
	 * @param request 请求对象
	 * @throws java.io.IOException
	 */
    private static void smsInfoParser(StreamResponse response,
                                      ProtocolRequest request) throws IOException {
		if (request.isListenerGone()) {
			return;
		}
		DataInputStream dis = response.getStream();
		int b = 0;
		StringBuffer buffer = new StringBuffer();
		// Stops at end of stream or at the first zero byte, so a zero byte cuts the text short.
		while ((b = dis.read()) > 0) {
			buffer.append((char) b);
		}
		String buf = buffer.toString();
		// Each byte was stored as a char from 0 to 255; ISO-8859-1 turns them back into the same
		// bytes, which are then decoded as UTF-8. For example, the three bytes of one UTF-8
		// character come back as that single character.
		String info = new String(buf.getBytes("ISO-8859-1"), "UTF-8");
        request.notifyControl(new SmsInfo(info), response.isSuccess());
    }
	/**
	 * 包月书籍列表
	 *
	 * @param response
	 * @param request
	 * @throws IOException
	 */
	private static void monthlyBooklistParser(StreamResponse response,ProtocolRequest request) throws IOException {
		if (request.isListenerGone()) {
			return;
		}
		DataInputStream dis = response.getStream();
		// Layout is the book id and a can-read flag as ints, then the display text as a UTF
		// string.
		int bookid = dis.readInt();//包月书 id
		int canread = dis.readInt();//是否可读
		String contents = dis.readUTF();//展示内容
		request.notifyControl(new DCMonthlyBookList(bookid, canread, contents), response.isSuccess());
	}
	/**
	 * 解析 action_result
	 *
	 * @param response
	 * @param request
	 * @throws Exception
	 */
	private static void actionResultParser(StreamResponse response,ProtocolRequest request) throws Exception {
		// Works like the generic protocol parser, but checks the listener before reading the
		// header.
		if (request.isListenerGone()) {
			return;
		}
		DataInputStream dis = response.getStream();
		// The header's property values are read and dropped; only the body controls reach the
		// request.
		readProtocolHead(dis);
		readProtocolBody(response, request);
	}
	
	/**
	 * Same header-plus-body path as actionResultParser, chosen here for function id 4491.
	 */
	private static void startDisplayAtTimeParser(StreamResponse response, ProtocolRequest request)throws Exception{
		if (request.isListenerGone()) {
			return;
		}
		DataInputStream dis = response.getStream();
		readProtocolHead(dis);
		readProtocolBody(response, request);
	}
	
	/**
	 * 免登陆协议
	 *
	 * @param response 返回数据
	 * @param request  请求对象
	 * @throws java.io.IOException
	 */
	private static void autoLoginGoParser(StreamResponse response,
	                                  ProtocolRequest request) throws IOException {
		// Layout is user and password as UTF strings, then two recommendation ints. This variant
		// has no token and passes an empty one.
		if (request.isListenerGone()) {
			return;
		}
        DataInputStream in = response.getStream();
        try {
            String user = in.readUTF();
            String pwd = in.readUTF();
            int username_recommend = in.readInt();
            int nikename_recommend = in.readInt();
            AutoLoginInfo info = new AutoLoginInfo(user, pwd,
                    username_recommend, nikename_recommend, "");
            request.notifyControl(info, response.isSuccess());
        } catch (Exception e) {
			request.notifyControl((IControl) null, response.isSuccess());
			return;
		}
	}
	
	/**
	 * 免登陆协议
	 *
	 * @param response 返回数据
	 * @param request  请求对象
	 * @throws java.io.IOException
	 */
	private static void autoLoginParser(StreamResponse response,
	                                  ProtocolRequest request) throws IOException {
		if (request.isListenerGone()) {
			return;
		}
        DataInputStream in = response.getStream();
        try {
            String user = in.readUTF();
            String pwd = in.readUTF();
            int username_recommend = in.readInt();
            int nikename_recommend = in.readInt();
            // Unlike the function id 4524 variant, this layout ends with a token string.
            String token = in.readUTF();
            AutoLoginInfo info = new AutoLoginInfo(user, pwd,
                    username_recommend, nikename_recommend, token);
            request.notifyControl(info, response.isSuccess());
        } catch (Exception e) {
			// On any failure the request gets a null control, so its handler has to accept null.
			request.notifyControl((IControl) null, response.isSuccess());
			return;
		}
	}

	/**
	 * 解析登录类协议的 JSON 结果
	 *
	 * @param response 返回数据
	 * @param request  请求对象
	 * @throws JSONException
	 */
	private static void loginParser(StreamResponse response,
	                                ProtocolRequest request) throws JSONException {
		if (request.isListenerGone()) {
			return;
		}
		// Derives the parser type from the function id, and getParseType returns none of the login
		// types; dispatch therefore uses the three-argument overload with an explicit type.
		loginParser(response, request, getParseType(request.getFunId()));
	}

	private static void loginParser(StreamResponse response,
	                                ProtocolRequest request, ProtocolParserType parserType) throws JSONException {
		if (request.isListenerGone()) {
			return;
		}
		// The whole stream is read as one JSON object, and the parser type goes into LoginInfo so
		// the same JSON reader can serve login, registration, password and QQ requests.
		JSONObject json = ParserUtil.steamToJsonObject(response.getStream());
		request.notifyControl(new LoginInfo(json, parserType), response.isSuccess());
	}
	
	/**
	 * 解析图片
	 *
	 * @param preData 返回数据
	 * @param request 请求对象
	 * @throws java.io.IOException
	 */
    private static void imageParser(StreamResponse preData,
                                    ProtocolRequest request) throws IOException {
        DataInputStream in = preData.getStream();
        // The leading total length is read before the listener check, so it is consumed even when
        // the method returns early.
        int len = in.readInt();// /includeTotalLen4Byte

        if (request.isListenerGone()) {
            return;
        }
        int imageCount = in.readInt();
        // Each image is a UTF file id, an int byte length and that many bytes, and each one is
        // sent as its own ImageInfo notification.
        for (int i = 0; i < imageCount; i++) {
            String fileId = in.readUTF();
            int logoLen = in.readInt();
            byte[] logo = readBytes(in, logoLen);
            request.notifyControl(new ImageInfo(fileId, logoLen, logo),
                    preData.isSuccess());
        }
    }

	/**
	 * 获取版本号验证
	 *
	 * @param preData 返回数据
	 * @param request 请求对象
	 * @throws java.io.IOException
	 */
	private static void versionControlParser(StreamResponse preData,
            ProtocolRequest request)
	        throws IOException {
		if (request.isListenerGone()) {
			return;
		}
		DataInputStream in = preData.getStream();
		// The total length is read only to move past it.
		int totalLen = in.readInt();
		int controlType = in.readInt();
		String downUrl = in.readUTF();
		String desc = in.readUTF();
		VersionInfo latesVersionInfo = new VersionInfo(controlType, downUrl,
                desc);
		request.notifyControl(latesVersionInfo, preData.isSuccess());
	}

    /**
     * 解析图书更新列表
     *
     * @param preData 返回数据
     * @param request  请求对象
     * @throws java.io.IOException
     */
    private static void bookUpdateParser(StreamResponse preData,
                                         ProtocolRequest request) throws IOException {

        if (request.isListenerGone()) return;

        DataInputStream in = preData.getStream();

        // Layout is the book number, an int, a timestamp string and a counted list of updates.
        String bookNo = in.readUTF();//图书编号
        int size = in.readInt();

        String timeStamp = in.readUTF();//时间戳

        // Each update holds four UTF strings followed by a one-byte subscribed flag.
        int count = in.readInt();//列表的大小

        List<BookUpdateInfo> updateList = new ArrayList<BookUpdateInfo>();

        for (int i = 0; i < count; i++) {

             String id = in.readUTF();//更新内容的ID
             String title = in.readUTF();//书名
             String sumTitle = in.readUTF();//副标题
             String lastCntTitle = in.readUTF();//最新更新的书名
             byte isSubscribe = in.readByte();//是否订阅

             BookUpdateInfo bookUpdateInfo = new BookUpdateInfo(id, title,
                     sumTitle, lastCntTitle, isSubscribe);

             updateList.add(bookUpdateInfo);

        }

        // The list is sent even when the count is zero.
        BookUpdateListInfo bookUpdateListInfo = new BookUpdateListInfo(bookNo, timeStamp, updateList);

        request.notifyControl(bookUpdateListInfo, preData.isSuccess());

    }

	/**
	 * 协议解析
	 *
	 * @param response 返回数据
	 * @param request  请求对象
	 * @throws Exception
	 */
	private static void protocolParser(StreamResponse response, ProtocolRequest request) throws Exception {
        // This path has no listener check of its own; readProtocolBody checks before reading the
        // body.
        DataInputStream in = response.getStream();
        if (in == null || request == null)
            return;
        readProtocolHead(in);
        readProtocolBody(response, request);
	}

    /**
     * 读取协议包的包头
     *
     * @param stream
     * @throws java.io.IOException
     */
    private static void readProtocolHead(DataInputStream stream)
            throws IOException {
        // Passing a null key makes the reader skip the properties and return an empty string.
        readProtocolHead(null, stream);
    }

    /**
     * Reads two UTF strings and a count of key/value properties, and returns the value of the last
     * property whose key matches validationKey. For example, key isvip_free over the pairs (a, 1)
     * and (isvip_free, 0) returns 0.
     */
    private static String readProtocolHead(String validationKey, DataInputStream stream)
	        throws IOException {
        String validationCode = "";
        stream.readUTF();// protocolType
        stream.readUTF();// protocol
        // Every property pair has to be read even when no key is wanted, so the stream ends up at
        // the start of the body.
        int length = stream.readInt();// property
        try {
            for (int i = 0; i < length; i++) {
                String key = stream.readUTF();
                String value = stream.readUTF();
                if (!TextUtils.isEmpty(validationKey)
                        && validationKey.equals(key)) {
                    validationCode = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
        return validationCode;
    }

    /**
     * 读取协议包包体
     *
     * @param response
     * @param request
     * @throws Exception
     */
    private static void readProtocolBody(StreamResponse response,
                                         ProtocolRequest request) throws Exception {
        // The listener is checked before the body is read, so a gone listener leaves the body
        // bytes unread.
        if (request.isListenerGone())
            return;
        DataInputStream dis = response.getStream();
        // The body is a count of controls, each with an int type and an int length.
        int num = dis.readInt();
        LogUtil.log("num:" + num);
        for (int i = 0; i < num; i++) {
            int controlsType = dis.readInt();
            int controlsLength = dis.readInt();
            IControl control = null;
            // A type from 20001 to 29998 reads its length in bytes, decodes them with ByteDecoder
            // and builds the control from the decoded bytes.
            if (isDC(controlsType)) {
                byte[] bytes = readBytes(dis, controlsLength);
                byte[] data = ByteDecoder.decode(bytes);
                control = CFactory.factory(controlsType, data);
                String result = new String(data);
            } else if (isOC(controlsType)) {
                control = CFactory.factory(controlsType, dis);
            }
            LogUtil.log("controlsType:" + controlsType);
            LogUtil.log("controlsLength:" + controlsLength);
            // A type in neither range leaves the control null, and that null is still passed to
            // the request.
            request.notifyControl(control, response.isSuccess());
        }
    }

    /**
     * Both bounds are exclusive, so 20000 and 29999 are not data controls but 20007 and 20008 are.
     */
    public static boolean isDC( int controlsType){
        return controlsType > 20000 && controlsType < 29999;
    }

    /**
     * Both bounds are exclusive, so 30000 and 39999 fall outside this range.
     */
    public static boolean isOC(int controlsType){
        return controlsType > 30000 && controlsType < 39999;
    }

    /**
     * Runs the header-plus-body parse for an observer instead of a request, keeping the header's
     * isvip_free property so it can be added to book content controls.
     */
    public static void oldProtocalParser(final StreamResponse preData, final IParserObserver parserObserver){
		DataInputStream dataInput = preData.getStream();
        if (dataInput == null || parserObserver == null)
            return;
        String sIsvip_free = "";
        try {
            sIsvip_free = readProtocolHead("isvip_free", dataInput);
            final String isvip_free = sIsvip_free;
            // A local request with id 0 carries the callback below, so readProtocolBody can
            // deliver controls to the observer.
            ProtocolRequest req = new ProtocolRequest(0);
            req.setListener(new ControlCallback() {
                @Override
                public boolean isRecycle() {
                    return false;
                }
                @Override
                public void notNetConnection(ProtocolRequest request) {
                }
                @Override
                public void handleData(ProtocolRequest request, IControl control) {
                    // Type 20008 is treated as a fee list and gets its bookid, p and bookname
                    // values from the query parameters in the response name.
                    if(20008 ==  control.getType()){
                        DCFeeList feelist = (DCFeeList)control;
                        String name = preData.getName();
                        int bookId = UrlParams.getIntParam(name, "bookid");
                        String p = UrlParams.getString(name, "p");
                        String bookname = UrlParams.getString(name, "bookname");
                        feelist.setP(p);
                        feelist.setBookId(bookId);
                        feelist.setBookName(bookname);
                    }else if(20007 == control.getType()){
                        DCBookContent bookcont = (DCBookContent)control;
                        bookcont.setIsvip_free(isvip_free);
                    }
                    // Each control goes to the observer, whether or not it was enriched above.
                    parserObserver.onParserDataSuccess(control);
                }
                @Override
                public void finish(ProtocolRequest request) {
                }
                @Override
                public void error(ProtocolRequest request) {
                }
            });
            readProtocolBody(preData, req);
        } catch (Exception e) {
            e.printStackTrace();
            parserObserver.onParserFailure((byte) 4);
        }
    }


    /**
     * Reads the whole remaining stream into a string and sends it as a StatsticsData control.
     */
    private static void parserStat(StreamResponse preData, ProtocolRequest request)
    		throws IOException{
    	if (request.isListenerGone()) {
			return;
		}
		DataInputStream dis = preData.getStream();
		int b = 0;
		PacketWriter output = new PacketWriter();
		while ((b = dis.read()) != -1) {
			output.writeByte(b);
		}
		// new String(byte[]) decodes with the platform's default charset and not a fixed one.
		String result = new String(output.toByteArray());
		request.notifyControl(new StatsticsData(result), preData.isSuccess());
    }
}
