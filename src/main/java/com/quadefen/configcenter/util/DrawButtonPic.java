/*
 * Renders a text label onto a base PNG icon and writes the result as a new PNG named after the
 * button. Each of the three static methods follows the same steps: load a base image from the
 * relative icons folder, copy it into an ARGB buffer, pick a font from CommonUtil.language, pick
 * an x offset from the language group and the label length, then write the file. They differ only
 * in base image, text colour and offset thresholds. Any exception is swallowed, so a failure gives
 * the caller no signal.
 */
package com.quadefen.configcenter.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class DrawButtonPic{
	public DrawButtonPic(){            
    }
	//draws the button text onto the base icon and saves it as icons/<btnName>.png
	public static void DrawPicType(String btnName,String btnContent){
	    try {
	    	String picPath = "icons/btn_apply.png";
	        // ImageIO.read returns null when no reader recognises the file, so the getWidth call
	        // below throws and the catch ends the method before anything is written.
	        Image img = ImageIO.read(new File(picPath));
	        // The buffer matches the icon's size and keeps an alpha channel, so transparent
	        // corners of the icon stay transparent in the output.
	        BufferedImage bufImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB); 
	 
	        Graphics2D g2d = (Graphics2D)bufImg.getGraphics();
	        g2d.drawImage(img, 0, 0,img.getWidth(null), img.getHeight(null), null);
	        g2d.setColor(new Color(0,0, 0));
	        // Only jp, sc and Fanti get the first font; every other code gets Arial, both plain 12
	        // pt.
	        if(CommonUtil.language.equals("jp") || CommonUtil.language.equals("sc") ||
	        		CommonUtil.language.equals("Fanti"))
	        	g2d.setFont(new Font("新宋体",Font.PLAIN,12));
	        else
	        	g2d.setFont(new Font("Arial",Font.PLAIN,12));
	        // jp is not in this group, so its labels are placed by the final else branch. Example:
	        // en "Apply" has length 5, not under 5, so it starts at x=20; "OK" starts at x=26. The
	        // baseline is always y=15.
	        if(CommonUtil.language.equals("en") || CommonUtil.language.equals("sc") ||
	        		CommonUtil.language.equals("Fanti"))
	        {
	        	if(btnContent.length()<5)
	        		g2d.drawString(btnContent,25+1,15);
	        	else
	        		g2d.drawString(btnContent,20,15);
	        }
	        else if(CommonUtil.language.equals("fr") || CommonUtil.language.equals("de")){
	        	// Three tiers for fr and de: "Appliquer" has length 9, so it starts at x=18.
	        	if(btnContent.length()<5)
	        		g2d.drawString(btnContent,25,15);
	        	else if(btnContent.length()<10)
	        		g2d.drawString(btnContent,18,15);
	        	else
	        		g2d.drawString(btnContent,12,15);
	        }else{
	        	// Covers jp and any unlisted code: length 2 starts at x=25, length 5 at x=12,
	        	// length 8 or more at x=4.
	        	if(btnContent.length()<3)
	        		g2d.drawString(btnContent,25,15);
	        	else if(btnContent.length()<8)
	        		g2d.drawString(btnContent,12,15);
	        	else
	        		g2d.drawString(btnContent,4,15);
	        }
	        // Redraws the buffer over itself at half opacity with SRC_ATOP, which paints only
	        // where pixels are already present, so transparent areas stay transparent.
	        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5f));
	        g2d.drawImage(bufImg, 0, 0, null); 
	        // btnName is used as given, and an existing file with the same name is replaced.
	        ImageIO.write(bufImg,"png", new File("icons/" + btnName + ".png"));
	    } catch (Exception e) {
	    }
	} 
	/**
	 * Same pipeline with btn_config.png. For en, sc and Fanti, length under 12 starts at x=40,
	 * otherwise x=30. For fr and de it is x=25 or x=15. The other branch matches DrawPicType.
	 */
	public static void DrawPicType2(String btnName,String btnContent){
	    try {
	    	String picPath = "icons/btn_config.png";
	        Image img = ImageIO.read(new File(picPath));
	        BufferedImage bufImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB); 
	 
	        Graphics2D g2d = (Graphics2D)bufImg.getGraphics();
	        g2d.drawImage(img, 0, 0,img.getWidth(null), img.getHeight(null), null);
	        g2d.setColor(new Color(0,0, 0));
	        if(CommonUtil.language.equals("jp") || CommonUtil.language.equals("sc") ||
	        		CommonUtil.language.equals("Fanti"))
	        	g2d.setFont(new Font("新宋体",Font.PLAIN,12));
	        else
	        	g2d.setFont(new Font("Arial",Font.PLAIN,12));
	        if(CommonUtil.language.equals("en") || CommonUtil.language.equals("sc") ||
	        		CommonUtil.language.equals("Fanti"))
	        {
	        	if(btnContent.length()<12)
	        		g2d.drawString(btnContent,40,15);
	        	else
	        		g2d.drawString(btnContent,30,15);
	        }
	        else if(CommonUtil.language.equals("fr") || CommonUtil.language.equals("de")){
	        	if(btnContent.length()<12)
	        		g2d.drawString(btnContent,25,15);
	        	else 
	        		g2d.drawString(btnContent,15,15);
	        }else{
	        	if(btnContent.length()<3)
	        		g2d.drawString(btnContent,25,15);
	        	else if(btnContent.length()<8)
	        		g2d.drawString(btnContent,12,15);
	        	else
	        		g2d.drawString(btnContent,4,15);
	        }
	        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5f));
	        g2d.drawImage(bufImg, 0, 0, null); 
	        ImageIO.write(bufImg,"png", new File("icons/" + btnName + ".png"));
	    } catch (Exception e) {
	    }
	}
	//grey
	public static void DrawPicType3(String btnName,String btnContent){
	    try {
	    	String picPath = "icons/apple_btn_grey.png";
	        Image img = ImageIO.read(new File(picPath));
	        BufferedImage bufImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB); 
	 
	        Graphics2D g2d = (Graphics2D)bufImg.getGraphics();
	        g2d.drawImage(img, 0, 0,img.getWidth(null), img.getHeight(null), null);
	        // Text is drawn in grey (172, 168, 153) instead of black. The font choice and offsets
	        // match DrawPicType exactly.
	        g2d.setColor(new Color(172, 168, 153));
	        if(CommonUtil.language.equals("jp") || CommonUtil.language.equals("sc") ||
	        		CommonUtil.language.equals("Fanti"))
	        	g2d.setFont(new Font("新宋体",Font.PLAIN,12));
	        else
	        	g2d.setFont(new Font("Arial",Font.PLAIN,12));
	        if(CommonUtil.language.equals("en") || CommonUtil.language.equals("sc") ||
	        		CommonUtil.language.equals("Fanti"))
	        {
	        	if(btnContent.length()<5)
	        		g2d.drawString(btnContent,25+1,15);
	        	else
	        		g2d.drawString(btnContent,20,15);
	        }
	        else if(CommonUtil.language.equals("fr") || CommonUtil.language.equals("de")){
	        	if(btnContent.length()<5)
	        		g2d.drawString(btnContent,25,15);
	        	else if(btnContent.length()<10)
	        		g2d.drawString(btnContent,18,15);
	        	else
	        		g2d.drawString(btnContent,12,15);
	        }else{
	        	if(btnContent.length()<3)
	        		g2d.drawString(btnContent,25,15);
	        	else if(btnContent.length()<8)
	        		g2d.drawString(btnContent,12,15);
	        	else
	        		g2d.drawString(btnContent,4,15);
	        }
	        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5f));
	        g2d.drawImage(bufImg, 0, 0, null); 
	        // The output shares the icons folder with the base images, so a btnName matching a
	        // base image's name would overwrite it.
	        ImageIO.write(bufImg,"png", new File("icons/" + btnName + ".png"));
	    } catch (Exception e) {
	    }
	}
}
