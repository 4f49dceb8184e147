package com.wellavan.lightapp.kehu.share.model;

import java.util.Comparator;

/** 按首字母升序排列人员，"#"排在最后 */
public class PinyinComparator implements Comparator<EmpInfo> {

	@Override
	public int compare(EmpInfo o1, EmpInfo o2) {
		String s1 = o1.sortLetters == null ? "#" : o1.sortLetters;
		String s2 = o2.sortLetters == null ? "#" : o2.sortLetters;
		if (s1.equals(s2)) {
			return 0;
		} else if ("#".equals(s1)) {
			return 1;
		} else if ("#".equals(s2)) {
			return -1;
		} else {
			return s1.compareTo(s2);
		}
	}
}
