// Stand-in for the tax bureau's server: the published rules behind counter/execute.do and getReportPeriod.do.
package taxservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class TaxRules {

	static final double MAX = Double.MAX_VALUE;
	// 《个人所得税法》2011年修正（第六次修正，2011年9月1日施行）：工资、薪金所得 月减除费用3500元，
	// 外籍人员附加减除1300元（实施条例第二十九条）；七级超额累进税率 3%~45%。 {上限, 税率%, 速算扣除数}
	static final double[][] WAGE_2011 = {{1500, 3, 0}, {4500, 10, 105}, {9000, 20, 555}, {35000, 25, 1005},
			{55000, 30, 2755}, {80000, 35, 5505}, {MAX, 45, 13505}};
	// 同上：个体工商户生产经营所得、对企事业单位的承包承租经营所得 五级超额累进税率 5%~35%（年度），
	// 业主费用扣除 42000元/年（财税〔2011〕62号）。
	static final double[][] BIZ_2011 = {{15000, 5, 0}, {30000, 10, 750}, {60000, 20, 3750}, {100000, 30, 9750}, {MAX, 35, 14750}};
	// 《个人所得税法》2018年修正（第七次修正）及过渡期规定（财税〔2018〕98号）：2018年10月1日起工资、薪金
	// （含外籍人员）月减除费用5000元，按新的月度税率表。
	static final double[][] WAGE_2018 = {{3000, 3, 0}, {12000, 10, 210}, {25000, 20, 1410}, {35000, 25, 2660},
			{55000, 30, 4410}, {80000, 35, 7160}, {MAX, 45, 15160}};
	// 同上：经营所得（含承包承租经营所得）五级税率 5%~35%，减除费用 60000元/年。
	static final double[][] BIZ_2018 = {{30000, 5, 0}, {90000, 10, 1500}, {300000, 20, 10500}, {500000, 30, 40500}, {MAX, 35, 65500}};
	// 劳务报酬：每次收入不超过4000元减除800元，超过的减除20%；税率20%，一次收入畸高的加成征收
	// （实施条例第十一条；2019年起预扣预缴同表，国家税务总局公告2018年第61号）。
	static final double[][] LABOR = {{20000, 20, 0}, {50000, 30, 2000}, {MAX, 40, 7000}};
	static final LocalDate LAW_2011 = LocalDate.of(2011, 9, 1), WAGE_NEW = LocalDate.of(2018, 10, 1), LAW_2019 = LocalDate.of(2019, 1, 1);

	/** Rows of propertyName → propertyValue; type codes are the app's nslx_type. */
	static Map<String, String> income(String type, String incomeText, String dateAt, String excludeText) {
		BigDecimal income = number(incomeText, "收入"), exclude = excludeText == null || excludeText.trim().isEmpty()
				? BigDecimal.ZERO : number(excludeText, "扣除额/费用");
		LocalDate date = date(dateAt);
		if (date.isBefore(LAW_2011))
			throw new IllegalArgumentException("仅支持2011年9月1日以后的计算");
		Map<String, String> rows = new LinkedHashMap<>();
		BigDecimal deduct, taxable, tax, spent = exclude;
		double[] bracket;
		String rule;
		switch (type) {
			case "gz":
			case "wj": {
				// From 2019 the published rules withhold wages cumulatively over the year, whereas
				// here each month is worked out on its own with the monthly table.
				boolean newLaw = !date.isBefore(WAGE_NEW);
				deduct = BigDecimal.valueOf(newLaw ? 5000 : type.equals("wj") ? 4800 : 3500);
				taxable = positive(income.subtract(exclude).subtract(deduct));
				bracket = bracket(newLaw ? WAGE_2018 : WAGE_2011, taxable);
				tax = positive(taxable.multiply(rate(bracket)).subtract(BigDecimal.valueOf(bracket[2])));
				rule = newLaw ? "个人所得税法2018年修正（月减除费用5000元）" : "个人所得税法2011年修正（月减除费用" + deduct.intValue() + "元）";
				rows.put("收入额", money(income));
				rows.put("扣除额（三险一金等）", money(exclude));
				break;
			}
			case "gtgsh":
			case "cbcz": {
				boolean newLaw = !date.isBefore(LAW_2019);
				deduct = BigDecimal.valueOf(newLaw ? 60000 : 42000);
				taxable = positive(income.subtract(exclude).subtract(deduct));
				bracket = bracket(newLaw ? BIZ_2018 : BIZ_2011, taxable);
				tax = positive(taxable.multiply(rate(bracket)).subtract(BigDecimal.valueOf(bracket[2])));
				rule = newLaw ? "个人所得税法2018年修正（经营所得，年减除费用60000元）" : "个人所得税法2011年修正（年减除费用42000元）";
				rows.put("收入总额", money(income));
				rows.put("成本费用", money(exclude));
				break;
			}
			case "lwbc":
			case "gc": {
				boolean newLaw = !date.isBefore(LAW_2019);
				spent = BigDecimal.ZERO; // 按次计征，不填扣除额
				deduct = income.compareTo(BigDecimal.valueOf(4000)) <= 0 ? income.min(BigDecimal.valueOf(800))
						: income.multiply(new BigDecimal("0.2"));
				taxable = positive(income.subtract(deduct));
				if (type.equals("lwbc")) {
					bracket = bracket(LABOR, taxable);
					tax = positive(taxable.multiply(rate(bracket)).subtract(BigDecimal.valueOf(bracket[2])));
				} else {
					// 稿酬所得按应纳税额减征30%（收入额按70%计算）
					bracket = new double[] {MAX, 20, 0};
					tax = taxable.multiply(new BigDecimal("0.14"));
				}
				rule = newLaw ? "个人所得税法2018年修正（预扣预缴）" : "个人所得税法2011年修正（按次计征）";
				rows.put("收入额", money(income));
				break;
			}
			default:
				throw new IllegalArgumentException("不支持的纳税类型：" + type);
		}
		tax = tax.setScale(2, RoundingMode.HALF_UP);
		rows.put("减除费用", money(deduct));
		rows.put("应纳税所得额", money(taxable));
		rows.put("适用税率", (int) bracket[1] + "%" + (type.equals("gc") ? "（减征30%）" : ""));
		rows.put("速算扣除数", money(BigDecimal.valueOf(bracket[2])));
		rows.put("应纳税额", money(tax));
		rows.put("税后收入", money(income.subtract(spent).subtract(tax)));
		rows.put("计算依据", rule);
		return rows;
	}

	static BigDecimal number(String text, String what) {
		try {
			BigDecimal n = new BigDecimal(text.trim());
			if (n.signum() < 0)
				throw new IllegalArgumentException(what + "不能为负数");
			return n;
		} catch (NumberFormatException | NullPointerException e) {
			throw new IllegalArgumentException(what + "必须是数字");
		}
	}

	/** "yyyy-M" (first of that month) or "yyyy" (first of that year); empty means today. */
	static LocalDate date(String text) {
		if (text == null || text.trim().isEmpty())
			return LocalDate.now();
		try {
			String[] p = text.trim().split("-");
			return LocalDate.of(Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 1, 1);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("日期格式不正确：" + text);
		}
	}

	static double[] bracket(double[][] table, BigDecimal taxable) {
		for (double[] b : table)
			if (taxable.doubleValue() <= b[0])
				return b;
		return table[table.length - 1];
	}

	static BigDecimal rate(double[] bracket) {
		return BigDecimal.valueOf(bracket[1]).movePointLeft(2);
	}

	static BigDecimal positive(BigDecimal n) {
		return n.signum() < 0 ? BigDecimal.ZERO : n;
	}

	static String money(BigDecimal n) {
		return n.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// 申报期：按月申报的，自期满之日起15日内申报纳税（《增值税暂行条例》第二十三条），即每月1日至15日；
	// 期限最后一日是休假日的，以休假日期满的次日为最后一日（《税收征收管理法实施细则》第一百零九条），
	// 此处只顺延周六、周日。企业所得税自年度终了之日起五个月内汇算清缴（《企业所得税法》第五十四条），即5月31日。
	static final String[] TAGS = {"", "申报截止日（每月15日，遇周六、周日顺延）", "申报期内的工作日",
			"按季申报截止日（1、4、7、10月）", "原截止日，因周末顺延", "企业所得税年度汇算清缴截止日（5月31日，遇周末顺延）"};

	/** {months:[{month, entries:[{days, tag}]}], tags:[{tag, description}]} for the year. */
	static Map<String, Object> reportPeriod(int year) {
		Map<Integer, Map<Integer, List<Integer>>> marks = new TreeMap<>(); // month → tag → days
		for (int m = 1; m <= 12; m++) {
			LocalDate due = LocalDate.of(year, m, 15), end = nextWorkday(due);
			for (LocalDate d = LocalDate.of(year, m, 1); d.isBefore(end); d = d.plusDays(1))
				if (!weekend(d))
					mark(marks, d, 2);
			mark(marks, end, 1);
			if (!end.equals(due))
				mark(marks, due, 4);
			if (m % 3 == 1)
				mark(marks, end, 3);
		}
		mark(marks, nextWorkday(LocalDate.of(year, 5, 31)), 5);
		List<Object> months = new ArrayList<>();
		java.util.Set<Integer> used = new java.util.TreeSet<>();
		marks.forEach((month, tags) -> {
			List<Object> entries = new ArrayList<>();
			tags.forEach((tag, days) -> {
				used.add(tag);
				StringBuilder sb = new StringBuilder();
				for (int d : days)
					sb.append(sb.length() > 0 ? "," : "").append(d);
				entries.add(Map.of("days", sb.toString(), "tag", tag));
			});
			months.add(Map.of("month", month, "entries", entries));
		});
		List<Object> tags = new ArrayList<>();
		for (int t : used)
			tags.add(Map.of("tag", t, "description", TAGS[t]));
		return Map.of("months", months, "tags", tags);
	}

	static void mark(Map<Integer, Map<Integer, List<Integer>>> marks, LocalDate d, int tag) {
		marks.computeIfAbsent(d.getMonthValue(), k -> new TreeMap<>()).computeIfAbsent(tag, k -> new ArrayList<>()).add(d.getDayOfMonth());
	}

	static LocalDate nextWorkday(LocalDate d) {
		while (weekend(d))
			d = d.plusDays(1);
		return d;
	}

	static boolean weekend(LocalDate d) {
		return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
	}
}
