package shz;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shz.p.Validator;

/**
 * 正则表达式工具
 *
 */
public final class RegexHelp {
	// 常用抽取

	public static final String REGX_UNSIGNED_LONG = "^\\d{1,19}$";
	public static final String REGX_LONG = "^-?\\d{1,19}$";
	public static final String REGX_UNSIGNED_INT = "^\\d{1,10}$";
	public static final String REGX_INT = "^-?\\d{1,10}$";
	public static final String REGX_UNSIGNED_SHORT = "^\\d{1,5}$";
	public static final String REGX_SHORT = "^-?\\d{1,5}$";
	public static final String REGX_CHAR = "^[\\s\\S]$";
	public static final String REGX_BOOLEAN = "^(0|1|true|false|TRUE|FALSE|yes|no|YES|NO|y|n|Y|N|ok|OK)$";
	public static final String REGX_UNSIGNED_BYTE = "^\\d{1,3}$";
	public static final String REGX_BYTE = "^-?\\d{1,3}$";
	public static final String REGX_UNSIGNED_DIGITAL = "^\\d+(\\.\\d+)?$";
	public static final String REGX_DIGITAL = "^-?\\d+(\\.\\d+)?$";
	public static final String REGX_PHONE = "^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$";
	public static final String REGX_CH_PHONE = "^(\\+86)?1[3-9]\\d{9}$";
	public static final String REGX_EMAIL = "^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";
	public static final String REGX_IP = "^((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)$";
	public static final String REGX_DOMAIN = "^([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$";
	public static final String REGX_URL = "^(https?|ftp|file)://([^/:?#\\s]+)(:\\d{1,5})?([/?#]\\S*)?$";
	public static final String REGX_HTML = "^(<([A-Za-z][A-Za-z0-9]*)[^<>]*>[\\s\\S]*</\\2>|<[A-Za-z][A-Za-z0-9]*[^<>]*/>)$";
	public static final String REGX_CH_POSTAL_CODE = "^[0-8]\\d{5}$";
	public static final String REGX_QQ = "^[1-9]\\d{4,10}$";
	public static final String REGX_NAME_CH = "^[\u4e00-\u9fa5]{2,10}$";
	public static final String REGX_NAME_CH_MINORITY = "^[\u4e00-\u9fa5]+([\u00b7\u2022\\.][\u4e00-\u9fa5]+)*$";
	public static final String REGX_NAME_EN = "^[A-Za-z]+([ .'-]{1,2}[A-Za-z]+)*$";
	public static final String REGX_PWD = "^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{6,20}$";
	public static final String REGX_NO = "^[A-Za-z0-9_-]{1,64}$";
	public static final String REGX_MIDDLE_CH = "^[\u4e00-\u9fa5]{1,64}$";
	public static final String REGX_CHAR_255 = "^[\\s\\S]{1,255}$";

	private RegexHelp() {
		throw new IllegalStateException();
	}

	// 基本操作

	/**
	 * 查找
	 * 
	 * @param string
	 *            源串
	 * @param flags
	 *            标志
	 * @param regex
	 *            正则
	 * @param group
	 *            组
	 * @return 查找结果(为null表示未找到)
	 */
	public static String find(String string, int flags, String regex, int group) {
		if (string == null || regex == null) {
			return string;
		}
		Matcher matcher = Pattern.compile(regex, flags).matcher(string);
		return matcher.find() ? matcher.group(group) : null;
	}

	/**
	 * 查找
	 * 
	 * @param string
	 *            源串
	 * @param regex
	 *            正则
	 * @return 查找结果(为null表示未找到)
	 */
	public static String find(String string, String regex) {
		return find(string, 0, regex, 0);
	}

	/**
	 * 分步查找
	 * 
	 * @param string
	 *            源串
	 * @param interrupt
	 *            中断点(任意一步为null则中断)
	 * @param flags
	 *            标志
	 * @param regexes
	 *            正则
	 * @return 查找结果(为null表示未找到)
	 */
	public static String find(String string, boolean interrupt, int flags, String... regexes) {
		if (string == null || regexes.length == 0) {
			return string;
		}
		String result = find(string, flags, regexes[0], 0);
		if (regexes.length == 1) {
			return result;
		}
		if (result == null) {
			if (regexes[0] != null) {
				return null;
			}
			result = string;
		}
		String find;
		for (int i = 1; i < regexes.length; i++) {
			if (regexes[i] != null) {
				if ((find = find(result, flags, regexes[i], 0)) == null) {
					result = interrupt ? null : result;
					break;
				}
				result = find;
			}
		}
		return result;
	}

	/**
	 * 分步查找
	 * 
	 * @param string
	 *            源串
	 * @param interrupt
	 *            中断点(任意一步为null则中断)
	 * @param regexes
	 *            正则
	 * @return 查找结果(为null表示未找到)
	 */
	public static String find(String string, boolean interrupt, String... regexes) {
		return find(string, interrupt, 0, regexes);
	}

	/**
	 * 分步查找
	 * 
	 * @param string
	 *            源串
	 * @param regexes
	 *            正则
	 * @return 查找结果(为null表示未找到)
	 */
	public static String find(String string, String... regexes) {
		return find(string, true, 0, regexes);
	}

	// 常用操作

	/**
	 * 获取主机地址
	 * 
	 * @param url
	 *            URL
	 * @return 主机地址
	 */
	public static String getHost(String url) {
		return find(url, 0, REGX_URL, 2);
	}

	/**
	 * 是否符合正则
	 * 
	 * @param string
	 *            源串
	 * @param regex
	 *            正则
	 * @return 是否匹配
	 */
	public static boolean isMatch(String string, String regex) {
		return string != null && regex != null && Pattern.compile(regex).matcher(string).find();
	}

	/**
	 * 是否不符合正则
	 * 
	 * @param string
	 *            源串
	 * @param regex
	 *            正则
	 * @return 是否不匹配
	 */
	public static boolean nonMatch(String string, String regex) {
		return !isMatch(string, regex);
	}

	/**
	 * 是否符合正则之一
	 * 
	 * @param string
	 *            源串
	 * @param regex1
	 *            正则
	 * @param regex2
	 *            正则
	 * @return 是否匹配
	 */
	public static boolean isAnyMatch(String string, String regex1, String regex2) {
		return isMatch(string, regex1) || isMatch(string, regex2);
	}

	/**
	 * 是否不符合正则之一
	 * 
	 * @param string
	 *            源串
	 * @param regex1
	 *            正则
	 * @param regex2
	 *            正则
	 * @return 是否不匹配
	 */
	public static boolean nonAnyMatch(String string, String regex1, String regex2) {
		return !isAnyMatch(string, regex1, regex2);
	}

	/**
	 * 是否符合正则之一
	 * 
	 * @param string
	 *            源串
	 * @param regexes
	 *            正则
	 * @return 是否匹配
	 */
	public static boolean isAnyMatch(String string, String... regexes) {
		return Arrays.stream(regexes).parallel().anyMatch(regex -> isMatch(string, regex));
	}

	/**
	 * 是否不符合正则之一
	 * 
	 * @param string
	 *            源串
	 * @param regexes
	 *            正则
	 * @return 是否不匹配
	 */
	public static boolean nonAnyMatch(String string, String... regexes) {
		return !isAnyMatch(string, regexes);
	}

	/**
	 * 是否符合正则全部
	 * 
	 * @param string
	 *            源串
	 * @param regex1
	 *            正则
	 * @param regex2
	 *            正则
	 * @return 是否匹配
	 */
	public static boolean isAllMatch(String string, String regex1, String regex2) {
		return isMatch(string, regex1) && isMatch(string, regex2);
	}

	/**
	 * 是否不符合正则全部
	 * 
	 * @param string
	 *            源串
	 * @param regex1
	 *            正则
	 * @param regex2
	 *            正则
	 * @return 是否不匹配
	 */
	public static boolean nonAllMatch(String string, String regex1, String regex2) {
		return !isAllMatch(string, regex1, regex2);
	}

	/**
	 * 是否符合正则全部
	 * 
	 * @param string
	 *            源串
	 * @param regexes
	 *            正则
	 * @return 是否匹配
	 */
	public static boolean isAllMatch(String string, String... regexes) {
		return Arrays.stream(regexes).parallel().allMatch(regex -> isMatch(string, regex));
	}

	/**
	 * 是否不符合正则全部
	 * 
	 * @param string
	 *            源串
	 * @param regexes
	 *            正则
	 * @return 是否不匹配
	 */
	public static boolean nonAllMatch(String string, String... regexes) {
		return !isAllMatch(string, regexes);
	}

	/**
	 * 替换
	 * 
	 * @param string
	 *            源串
	 * @param flags
	 *            标志
	 * @param regex
	 *            正则
	 * @param func
	 *            处理
	 * @return 替换结果
	 */
	public static String replace(String string, int flags, String regex, Function<Matcher, String> func) {
		Matcher matcher = Pattern.compile(regex, flags).matcher(string);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while (matcher.find()) {
			sb.append(string, start, matcher.start());
			sb.append(func.apply(matcher));
			start = matcher.end();
		}
		sb.append(string, start, string.length());
		return sb.toString();
	}

	/**
	 * 替换
	 * 
	 * @param string
	 *            源串
	 * @param regex
	 *            正则
	 * @param func
	 *            处理
	 * @return 替换结果
	 */
	public static String replace(String string, String regex, Function<Matcher, String> func) {
		return replace(string, 0, regex, func);
	}

	// 其他操作

	/**
	 * 是否为闰年
	 * 
	 * @param year
	 *            年
	 * @return 是否为闰年
	 */
	public static boolean isLeapYear(int year) {
		return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
	}

	/**
	 * 是否为闰年
	 * 
	 * @param year
	 *            时间或数字
	 * @return 是否为闰年
	 */
	public static boolean isLeapYear(Object year) {
		if (R.isBlank(year)) {
			return false;
		} else if (year instanceof Number) {
			return isLeapYear(((Number) year).intValue());
		} else if (year instanceof CharSequence) {
			return isLeapYear(Integer.parseInt(year.toString()));
		} else if (year instanceof LocalDateTime) {
			return isLeapYear((LocalDateTime) year);
		} else if (year instanceof Instant) {
			return isLeapYear(LocalDateTime.ofInstant((Instant) year, TimeHelp.ZONE_ID));
		} else if (year instanceof ZonedDateTime) {
			return isLeapYear(((ZonedDateTime) year).toLocalDateTime());
		} else if (year instanceof Date) {
			return isLeapYear(LocalDateTime.ofInstant(Instant.ofEpochMilli(((Date) year).getTime()), TimeHelp.ZONE_ID));
		}
		return false;
	}

	private static final DateTimeFormatter Y_PATTERN = DateTimeFormatter.ofPattern("yyyy");

	/**
	 * 是否为闰年
	 */
	private static boolean isLeapYear(LocalDateTime ldt) {
		return isLeapYear(Integer.parseInt(ldt.format(Y_PATTERN)));
	}

	/**
	 * 是否为合适的生日
	 * 
	 * @param birthday
	 *            生日
	 * @return 是否为合适的生日
	 */
	public static boolean isBirthday(String birthday) {
		try {
			LocalDateTime ldt = ToObject.parse(birthday, LocalDateTime.class);
			if (ldt == null) {
				return false;
			}
			return isBirthday(ldt);
		} catch (Exception e) {
			return false;
		}
	}

	private static final DateTimeFormatter M_PATTERN = DateTimeFormatter.ofPattern("MM");
	private static final DateTimeFormatter D_PATTERN = DateTimeFormatter.ofPattern("dd");

	/**
	 * 是否为合适的生日
	 */
	private static boolean isBirthday(LocalDateTime ldt) {
		if (ldt.isAfter(LocalDateTime.now())) {
			return false;
		}
		if (!"02".equals(ldt.format(M_PATTERN))) {// 非2月,成立
			return true;
		}
		if (Integer.parseInt(ldt.format(D_PATTERN)) < 29) {// 小于29号,成立
			return true;
		}
		return isLeapYear(ldt);
	}

	/**
	 * 是否为合适的生日
	 * 
	 * @param birthday
	 *            生日或可转换的时间
	 * @return 是否为合适的生日
	 */
	public static boolean isBirthday(Object birthday) {
		if (birthday instanceof CharSequence) {
			return isBirthday(birthday.toString());
		} else if (birthday instanceof LocalDateTime) {
			return isBirthday((LocalDateTime) birthday);
		} else if (birthday instanceof Instant) {
			return isBirthday(LocalDateTime.ofInstant((Instant) birthday, TimeHelp.ZONE_ID));
		} else if (birthday instanceof ZonedDateTime) {
			return isBirthday(((ZonedDateTime) birthday).toLocalDateTime());
		} else if (birthday instanceof Date) {
			return isBirthday(LocalDateTime.ofInstant(Instant.ofEpochMilli(((Date) birthday).getTime()), TimeHelp.ZONE_ID));
		}
		return false;
	}

	private static final Map<String, String> ID_REGIONS = ToMap.get(35)//
			.put("11", "北京").put("12", "天津").put("13", "河北").put("14", "山西")//
			.put("15", "内蒙古").put("21", "辽宁").put("22", "吉林").put("23", "黑龙江")//
			.put("31", "上海").put("32", "江苏").put("33", "浙江").put("34", "安徽")//
			.put("35", "福建").put("36", "江西").put("37", "山东")//
			.put("41", "河南").put("42", "湖北").put("43", "湖南").put("44", "广东")//
			.put("45", "广西").put("46", "海南")//
			.put("50", "重庆").put("51", "四川").put("52", "贵州").put("53", "云南")//
			.put("54", "西藏")//
			.put("61", "陕西").put("62", "甘肃").put("63", "青海").put("64", "宁夏")//
			.put("65", "新疆")//
			.put("71", "台湾")//
			.put("81", "香港").put("82", "澳门")//
			.put("91", "国外")//
			.build();
	/** mod11校验的加权值 */
	private static final int[] ID_W = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** mod11校验的字符值 */
	private static final int[] ID_M = {1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2};

	/**
	 * 是否为合适的身份证
	 * 
	 * @param id
	 *            身份证
	 * @return 是否为合适的身份证
	 */
	public static boolean isIdentity(String id) {
		if (id == null) {
			return false;
		}

		if (id.length() == 15) {// 旧排列:6位地区,6位生日,3位顺序码
			return isBirthday("19" + id.substring(6, 12));
		} else if (id.length() != 18) {
			return false;
		}

		// 省市县
		if (!ID_REGIONS.containsKey(id.substring(0, 2))) {
			return false;
		}

		// 生日
		if (!isBirthday(id.substring(6, 14))) {
			return false;
		}

		// 校验
		// mod11
		int[] digits = new int[17];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = id.charAt(i) - '0';
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += digits[i] * ID_W[i];
		}
		char c = id.charAt(17);
		return ID_M[sum % 11] == (c == 'x' || c == 'X' ? 10 : (c - '0'));
	}

	/**
	 * 获取该身份证的所在地区
	 * 
	 * @param id
	 *            身份证
	 * @return 所在地区
	 */
	public static String getIdentityRegion(String id) {
		if (!isIdentity(id)) {
			return null;
		}
		return ID_REGIONS.get(id.substring(0, 2));
	}

	/**
	 * LUHN(卡号,统一社会信用代码检查)
	 * <p>
	 * 1.从右至左奇数保留 2.从右至左偶数乘两位对十取余并向下取整除十加各位的十取余 3.全进行相加对十取余获得校验,十用零代替
	 * <p>
	 * 即检测用
	 * 
	 * @param s
	 *            数字串
	 * @return 是否符合LUHN
	 */
	public static boolean luhnCheck(String s) {
		if (s == null || !s.matches("\\d{2,}")) {
			return false;
		}
		return luhnCompute(s.substring(0, s.length() - 1)) == (s.charAt(s.length() - 1) - '0');
	}

	/**
	 * LUHN(卡号,统一社会信用代码检查)
	 * <p>
	 * 1.从右至左奇数保留 2.从右至左偶数乘两位对十取余并向下取整除十加各位的十取余 3.全进行相加对十取余获得校验,十用零代替
	 * <p>
	 * 即生成用
	 * 
	 * @param s
	 *            数字串,不包括最后校验位
	 * @return LUHN校验位
	 */
	public static int luhnCompute(String s) {
		Validator.requireNon(s == null || !s.matches("\\d+"));
		int mod = luhnSum(s) % 10;
		return mod == 0 ? 0 : 10 - mod;
	}

	/**
	 * LUHN的第一步(累加)
	 * 
	 * @param s
	 *            数字串,不包括最后校验位
	 * @return 累加值
	 */
	private static int luhnSum(String s) {
		int sum = 0;
		int i = s.length() - 1, j = 0;
		while (i > -1) {
			int n = s.charAt(i) - '0';
			if ((j & 1) == 0) {// 偶数
				n <<= 1;// 乘2
				n = n / 10 + n % 10;// 取个位和十位(十位只能是1)
			}
			sum += n;
			i--;
			j++;
		}
		return sum;
	}

}
