/*
 * Collects the views laid out on one line of a paragraph, left to right. addNode places each view
 * at the running x cursor and then advances it. The line's height is tracked both with margins
 * (height_) and without them (maxYSpan_). getFirstNode and getNext share one cursor, so a walk
 * must start with getFirstNode.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

public class ParaViewLine {
    /**
     * Cursor shared by getFirstNode and getNext. It is reset only by getFirstNode.
     */
    private int index = 0 ;
    public boolean isBR = false;
   
    public int size_ = 0;
    public int height_ = 0;
    public  int xOff_ = 0; // x offset
    public int yOff_ = 0; // y offset
    public int maxYSpan_; // max line height

    public ArrayList<ParaViewNode> nodes; // used to hold the ParaViewNode

    public ParaViewLine(int yoffset) {
            
            yOff_ = yoffset;
            nodes = new ArrayList<ParaViewNode>(0);          

            maxYSpan_ = 0;
    }
    
   public ParaViewNode getFirstNode(){
     if(nodes.size()==0)
      return null;
     else{
       index = 0;
       return nodes.get(index);
     }
   }
   public ParaViewNode getNext(){
     index++;
     if(index>=nodes.size())
       return null;
     else
       return nodes.get(index);
   }
   /**
    * Finds the node by indexOf, so it returns null for the last node and for a node not on this
    * line.
    */
   public ParaViewNode getNodeNext(ParaViewNode node){
	   
	    int nodeindex = nodes.indexOf(node);
	    if(nodeindex<nodes.size()-1 && nodeindex>=0){
	    	return nodes.get(++nodeindex);
	    }
	    return null;	   	   
	   
	 }
    /**
     * An empty line accepts any width, so a view wider than the paragraph still gets a line of its
     * own instead of never being placed.
     */
    public boolean acceptNode(int xspan, int width) {
    	return (xOff_ == 0 || xOff_ +xspan <= width);
    }
    public void addNode(View pView, int xspan, int yspan,int parawidth) {
    		

            int rightmargin = pView.cssTable_.getMarginRight(parawidth);
	        int leftmargin = pView.cssTable_.getMarginLeft(parawidth);
	        int topmargin = pView.cssTable_.getMarginTop(parawidth);
	        int bottommargin = pView.cssTable_.getMarginBottom(parawidth);
            
	        // Margins are dropped together when they would overflow. For example, a width of 100,
	        // an xspan of 90 and margins of 10 each give 110 > 100, so the node is placed at xOff_
	        // and the cursor advances by 90 alone.
	        if(leftmargin + xspan + rightmargin > parawidth)
	        {	
	        	//加上左右margin超过宽度时，忽略左右margin
	        	leftmargin = 0;
	        	rightmargin = 0;
	        }
	        
            ParaViewNode newNode = new ParaViewNode();
            
            newNode.pNext = null;
            newNode.xoffset = xOff_ + leftmargin;
            // The bottom margin is subtracted from the top margin to give the node's vertical
            // shift within the line.
            newNode.yoffset = yOff_ + topmargin - bottommargin;
            newNode.xspan = xspan;
            newNode.yspan = yspan;
            newNode.pView = pView;
            nodes.add(newNode);
            size_++;
           
            xOff_ += xspan + leftmargin + rightmargin;
            // height_ counts the vertical margins, while maxYSpan_ counts only the view heights.
            height_ = Math.max(height_, yspan + topmargin + bottommargin);
            
            newNode.lineHeight_ = yspan;
            
            maxYSpan_ = Math.max(maxYSpan_, yspan);
    }

    public int size() {
            return size_;
    }

    public int getXOffset() {
            return xOff_;
    }

    public int getYOffset() {
            return yOff_;
    }

    public int getHeight() {
            return height_;
    }

    public int getMaxYSpan() {
            return maxYSpan_;
    }
}
