package com.welmerex.gaea.client.html.view.bi;

import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.util.Log;

public class BiUtil {
	//最小字号0.8em，最大字号4.0em
	public static int getFontSize(String value,int _fontsize,boolean isLimit){
		String getStr=value;
		if(getStr != null && getStr.trim().length() > 0) {
			Log.i("get font size ="+getStr);
			String str = getStr.trim().toLowerCase();
			if(str.endsWith("em")) {
				String s = str.replaceAll("em", "");
				float f=1;
				try{
					f=Float.parseFloat(s);
				}catch(NumberFormatException e) {
					
				}
				if(isLimit){
					if(f < 0.8f){
						f = 0.8f;
					}else if(f > 4){
						f = 4;
					}
				}
				// Adding 0.5 rounds to nearest: with FONT_NORMAL 16, "1.5em" gives 24 and "0.9em"
				// gives 14.
				_fontsize=(int) (Font.FONT_NORMAL * f + 0.5f) ;
			}else if(str.equals("large")) {
				_fontsize =  (int)(Font.FONT_NORMAL * 1.5f + 0.5f);
			}else if(str.equals("normal")) {
				_fontsize = (int)(Font.FONT_NORMAL * 1.0f + 0.5f);
			}else if(str.equals("small")) {
				_fontsize = (int)(Font.FONT_NORMAL * 0.8f + 0.5f);				
			}
		}
		return _fontsize;
	}
	
	/**
	 * 把字母{A,B,C,D,E,F}{A,B,C,D,E,F}的格式转换成数字
	 * @param str
	 * @param defaultInt
	 * @return
	 */
	public static int converToInt(String str, int defaultInt){
		if(str == null || str.length() == 0){
			return defaultInt;
		}
		
		// Only "$"-prefixed references are decoded; lower case is accepted because of toUpperCase.
		if(str.startsWith("$") == false){
			return defaultInt;
		}
		
		int len = 0;
		int result = 0;
		
		String s = str.toUpperCase();
		len = s.length();
		
		for(int i = len-1; i > 0; i--){
			char c = s.charAt(i);
			
			if(c < 'A' || c > 'Z'){
				return defaultInt;
			}
			
			// Letters are base-26 digits with A as 0 and index 0 ('$') skipped: "$B" gives 1,
			// "$BA" gives 26, and a lone "$" gives 0.
			result += (c  - 65) * (int) Math.pow(26, len-i-1);
		}
		
		return result;
	}
	
	/**
	 * @param num
	 * 得到比传入数值大的最小整数,如：256=》260，8965=》8970，
	 * @return
	 */
	public static int getLargerInteger(int num){
		// Always rounds strictly upward to the next multiple of ten: 256 gives 260, while 260
		// gives 270.
		int  MaxMark = num;//最大标记
		while (num>=10){
			num = num%10;
		}
	
		num = 10-num;
		return MaxMark+num;
	}
	
	/**
	 * @param num
	 * @return
	 * 一个数是否是10的倍数
	 */
	public static boolean isInteger(int num){
		return num%10 ==0;
	}	
	
	/**
	 * @param x1
	 * @param y1
	 * @param width
	 * @param height
	 * @param x2
	 * @param y2
	 * @return
	 * 判断点是否在矩形内
	 */
	public static boolean isInRectangle(int x1,int y1,int width,int height,int x2,int y2){
		 // Edges count as inside.
		 return x2>=x1 &&  x2<=x1+width && y2>=y1 && y2<=y1+height ;
	}
	
	/**
	 * @param x1 点x坐标
	 * @param y1 点y坐标
	 * @param x2 圆心x坐标
	 * @param y2 圆心y坐标
	 * @param radius 半径
	 * @return
	 * 判断点是否在圆内
	 */
	public static boolean isInCircle(int x1,int y1,int x2, int y2,int radius){
	
		int ret = (x1 - x2)*(x1-x2) +(y1 - y2)*(y1 - y2);
		int ret2 =radius*radius;
	
		// A point exactly at the centre returns false because ret must be above 0.
		return ret >0 && ret<=ret2;
		
	}
	
	/**
	 * @param x 点x坐标
	 * @param y 点y坐标
	 * @param centerx  圆心ｘ坐标
	 * @param centery  圆心y坐标
	 * @param radius 半径
	 * @param Begindegree 开始角度
	 * @param Enddegree 偏移角度
	 * @return
	 * 判断一个点是否在扇形内，这里应调用圆扇形函数，避免点不在圆内而被直接判断为不在，也减低了计算。
	 */
	public static boolean isInPie(int x,int y,int centerx,int centery,int radius,double Begindegree,double Enddegree){
		int length_x  =Math.abs(x  - centerx);
		int length_y  =Math.abs(y  - centery);
		double degree;
		if(length_x==0 && y<centery){				
			//点在圆心正上方或正下方
			degree=270;
			
		}else if(length_x==0 && y>centery){
			degree=450;
		}else if(x<centerx && length_y==0){	
			//点在圆心左边或右边
			degree=540;
			
		}else if(x>centerx&&length_y==0){		
			degree=360;
		}else{
			double f= (double)length_y/length_x;
			double sina =Math.atan(f);
			// Converts radians to degrees; degree here is the angle from the horizontal, between 0
			// and 90.
			degree= sina/0.017453292519943295;
			// Off-axis points map clockwise on screen: up is 270, right 360, down 450, left 540,
			// and up again 630.
			if(x >centerx && y < centery ){
				//第一象限
				degree=270+(90-degree);
			}else if(x <centerx && y < centery ){
				//第二象限
				degree+=540;
			}else if(x < centerx && y > centery ){
				//第三象限
				degree=450+(90-degree);
			}else if(x >centerx && y > centery ){
				//第四象限
				degree+=360;
			}
		}
		// Begindegree must use that same scale; Enddegree is the sweep added to it.
		return degree>=Begindegree  && degree <=(Begindegree + Enddegree ) ;		
	}
}
