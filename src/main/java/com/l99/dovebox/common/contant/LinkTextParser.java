/*
 * Turns server text that carries ${lx-...} markers into plain strings, HTML strings or lists of
 * RichTextSegment. parseSegments cleans the content by one of two paths and passes it to
 * buildSegments, which cuts it at video, image and advert markers. applyLinks wraps the text
 * between each ${lx-as-N} and ${lx-ae-N} pair in an anchor tag. It does this through buildAnchors,
 * insertPlaceholders and buildPlaceholders, and buildPlaceholders puts a new list into the static
 * linkHrefs on every call.
 */
package com.l99.dovebox.common.contant;

import android.text.TextUtils;

import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.ImageUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of RichText
 */
public final class LinkTextParser {

		private static ArrayList<String> linkHrefs;
		
		/**
		 * 去除文本中的占位符
		 * @param content the text need cleaned
		 * @return String
		 */
		public static String cleanText(String content){
			// Null or empty input returns "", but input that cleans down to blank returns null, so
			// callers see two kinds of empty result.
			String smallContent = "";
			if(!TextUtils.isEmpty(content)){
				// 换行符号
				smallContent = content.replaceAll("(\\$\\{lx\\-br\\})", "\n");
				
				// 占位符
				smallContent= smallContent.replaceAll("(\\$\\{lx\\-a[se]\\-\\d+\\})", "");
				smallContent= smallContent.replaceAll("(\\$\\{lx\\-image\\-\\d+\\})", "");	
				
				// 在加上清理的字符
				smallContent = smallContent.replaceAll("&middot;", "·");
				smallContent = smallContent.replaceAll("&quot;", "\""); 
				smallContent = smallContent.replace("&nbsp;", " ");
				// &amp; is decoded last, so "&amp;quot;" ends as the text "&quot;" instead of a
				// quote.
				smallContent = smallContent.replace("&amp;", "&");
				
				// 清除空白段落
				String regex ="(\\\\n)+|(\\s)+";
				// The whole string must match one branch: only literal backslash-n pairs, or only
				// whitespace. A mix of the two is returned, not treated as blank.
				if(Pattern.matches(regex, smallContent))
					return null;
			}
			return smallContent;
		}
		
		/**
		 * Breaks become two <br> plus eight &nbsp; of indentation. Entities are left for the HTML
		 * renderer, and image markers are kept for buildSegments.
		 */
		private static String cleanHtmlText(String content){
			String smallContent = "";
			if(!TextUtils.isEmpty(content)){
				
				// 换行符号
				smallContent = content.replaceAll("(\\$\\{lx\\-br\\})", "<br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				
				// 占位符
				smallContent= smallContent.replaceAll("(\\$\\{lx\\-a[se]\\-\\d+\\})", "");
				
				// 清除空白段落
				String regex ="(\\\\n)+|(\\s)+";
				if(Pattern.matches(regex, smallContent))
					return null;
			}
			return smallContent;
		}
		
		/**
		 * Breaks become blank lines. Image markers are kept for buildSegments, and &nbsp; is left
		 * as is.
		 */
		private static String cleanPlainText(String content){
			String smallContent = "";
			if(!TextUtils.isEmpty(content)){
				
				// 换行符号
				smallContent = content.replaceAll("(\\$\\{lx\\-br\\})", "\n\n");
				
				// 占位符
				smallContent= smallContent.replaceAll("(\\$\\{lx\\-a[se]\\-\\d+\\})", "");
				
				// 加上清理的字符
				smallContent = smallContent.replaceAll("&middot;", "·");
				smallContent = smallContent.replaceAll("&quot;", "\""); 
				smallContent = smallContent.replace("&amp;", "&");
				
				// 清除空白段落
				String regex ="(\\\\n)+|(\\s)+";
				if(Pattern.matches(regex, smallContent))
					return null;
			}
			return smallContent;
		}
		
		/**
		 * Drops a ${lx-br} directly before or after an image marker, so
		 * "a${lx-br}${lx-image-0}${lx-br}b" becomes "a${lx-image-0}b". The look-behind allows only
		 * one- or two-digit indexes. Null gives "".
		 */
		private static String stripImageBreaks(String content){
			if(!TextUtils.isEmpty(content)){
				//image front and end don't contain '\n'
				content = content.replaceAll("\\$\\{lx-br\\}(?=\\$\\{lx-image-\\d+\\})|(?<=\\$\\{lx-image-\\d{1,2}\\})\\$\\{lx-br\\}", "");
			}
			else
				content = "";
			return content;
		}
		
		/**
		 * Reads the characters between the last '-' and the closing brace, so "${lx-image-12}"
		 * gives 12. A non-numeric tail gives -1.
		 */
		private static int parseTrailingIndex(String str){
			
			int i;
			try {
				int tempIndex =str.lastIndexOf('-');
				String strIndex = str.substring(tempIndex+1, str.length()-1);
				i = Integer.parseInt(strIndex);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				i = -1;
			}
			return i;
		}
		
		/**
		 * i holds the end of the previous match. Text before each marker and after the last one
		 * becomes its own segment, and a marker never shares a segment with text, so the original
		 * order is kept.
		 */
		private static void buildSegments(String content, List<String> images, ArrayList<RichTextSegment> segments, Dashboard dash){
			if(!TextUtils.isEmpty(content)){
				Pattern p = Pattern.compile("((\\$\\{lx\\-video\\})|(\\$\\{lx\\-image\\-\\d+\\})|(\\$\\{lx\\-advert\\-\\d+\\}))");
				Matcher m = p.matcher(content);
				int i = 0;
				while(m.find()){
					RichTextSegment segment = new RichTextSegment();
					int start = m.start();
					if(i < start){
						segment.setText(content.substring(i, start));
					}
					i = m.end();
					
					if(!TextUtils.isEmpty(segment.getText())){
						segments.add(segment);
						segment = new RichTextSegment();
					}
					
					String mark = content.substring(m.start(), m.end());
					// Without a dashboard or its video, a video marker falls to the last branch
					// and is kept as literal text. The same happens to an advert marker when there
					// are no adverts. An advert index out of range drops the marker.
					if(mark.equals("${lx-video}") && dash != null && dash.video != null){
						segment.setUrl(dash.video.url);
						segment.setImagePath(ImageUrls.getImageUrl(dash.video.img.path, true));
						segment.setVideo(true);
						segments.add(segment);
					}else if(mark.contains("lx-advert") && dash != null && dash.adverts != null){
						int index = parseTrailingIndex(mark);
						if(index != -1 && dash.adverts.size() > index){
							segment.setAdvert(dash.adverts.get(index));
							segments.add(segment);
						}
					}else{
						// A following "</a>" means the marker sits in an anchor. The two
						// characters before the marker are cut off, and the url is taken from the
						// last "http" before them. The "</a>" stays at the start of the next text
						// segment.
						if(content.length()>= i + 4){
							String endMark = content.substring(i, i + 4);
							if(endMark.equals("</a>")){
								//link regex
								if(start > 2){
									String linkStr = content.substring(0, start-2);
									int ind = linkStr.lastIndexOf("http");
									if(ind != -1)
										segment.setUrl(linkStr.substring(ind));
								}
							}
						}
						if (mark.contains("lx-image")) {
							int index = parseTrailingIndex(mark);
							// An unreadable or out-of-range index still adds the segment, with an
							// empty image path and null text.
							if (index != -1 && images.size() > index) {
								segment.setImagePath(ImageUrls.getImageUrl(images.get(index), true));
							}
						} else {
							segment.setText(mark);
						}
						segments.add(segment);
					}
				}
				
				int last = content.length();
				if(i < last){
					RichTextSegment segment = new RichTextSegment();
					segment.setText(content.substring(i, last));
					segments.add(segment);
				}
			}

		}
		
		/**
		 * For each index i below length, this adds either the whole marked span (holder true) or
		 * only its inner text. A null inner text shows up as "null" in the span form.
		 */
		private static ArrayList<String> buildPlaceholders(Boolean holder, String content, int length) {
			// collect the text between each pair of link placeholders
			linkHrefs = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				String beginTag = "${lx-as-" + i;
				String endTag = "${lx-ae-" + i;
				
				if (holder) {
					// 占位符形式加上占位符
					String holderText = beginTag + "}" + extractBetween(content, i, beginTag, endTag) + endTag + "}";
					linkHrefs.add(holderText);
				} else {
					// 可点击形式
					String clickableText = extractBetween(content, i, beginTag, endTag);
					linkHrefs.add(clickableText);
				}
			}
			return linkHrefs;
		}
		
		private static String extractBetween(String text, int index, String beginTag, String endTag) {
			int tmp;
			int entryIndex;
			int exitIndex;
			int len = text.length();

			// tmp is the begin tag's length plus its brace: "${lx-as-" has 8 characters, so one
			// digit gives 10 and two give 11. Indexes outside 0..99 return null.
			if (index < 10 && index >= 0) {
				tmp = 10;
			} else if (index < 100 && index >= 10) {
				tmp = 11;
			} else {
				return null;
			}

			entryIndex = text.indexOf(beginTag);
			exitIndex = text.indexOf(endTag);

			if (entryIndex < 0 || (exitIndex < 0 && entryIndex + tmp > len)) {
				return null;
			} else {

				if (exitIndex > len) {
					return null;
				}
				// For "a${lx-as-0}hi${lx-ae-0}", entryIndex is 1, the text starts at 11 and
				// exitIndex is 13, giving "hi".
				return text.substring(entryIndex + tmp, exitIndex);

			}
		}
		
		private static String insertPlaceholders(String text, List<String> anchors) { // apply placeholders
			if (text != null && anchors.size() != 0) {
				ArrayList<String> holders = buildPlaceholders(true, text, anchors.size()); 
				if (holders != null && holders.size() != 0) {
					for (int i = 0; i < holders.size(); i++) {
						String holder = holders.get(i);
						// The trailing z keeps the token for 1 from matching the start of the
						// token for 10.
						text = text.replace(holder, "text_link_replace+" + i + "z");
					}
				}
			}
			return text;
		}
		
		private static ArrayList<String> buildAnchors(String text, List<String> anchors) {
			ArrayList<String> linkContent = buildPlaceholders(false, text, anchors.size()); 
			ArrayList<String> linkTags = new ArrayList<String>();
			for (int i = 0; i < linkContent.size(); i++) {
				linkTags.add(("<a href=\"" + anchors.get(i) + "\">" + linkContent.get(i) + "</a>"));
			}
			return linkTags;
		}
		
		/**
		 * Anchors are built first because buildAnchors reads the inner text that
		 * insertPlaceholders removes. Entry i of anchors becomes the href of pair i, used as is.
		 * An empty list returns the text unchanged.
		 */
		public static String applyLinks(String text, List<String> anchors) {
			// build links
			ArrayList<String> linkTags = buildAnchors(text, anchors);
			
			// insert placeholders
			text = insertPlaceholders(text, anchors);
			
			// apply actually links
			for (int i = 0; i < anchors.size(); i++) {
				String cIndex = "text_link_replace+" + i + "z";
				String tag = linkTags.get(i);
				text = text.replace(cIndex, tag);
			}

			return text;
		}

		public static ArrayList<RichTextSegment> parseSegments(Boolean withHtml, String content,
				List<String> images, Dashboard dash) {
			// 清除占位符
			String cacheContent;
			// Only the plain path removes breaks around images. A blank or empty cleaned result
			// returns null.
			if(withHtml)
				cacheContent = cleanHtmlText(content);
			else{
				content = stripImageBreaks(content);
				cacheContent = cleanPlainText(content);
			}
			if(TextUtils.isEmpty(cacheContent))
				return null;
			ArrayList<RichTextSegment> chunks = new ArrayList<RichTextSegment>();
			// 构建分段
			buildSegments(cacheContent, images, chunks, dash);
			return chunks;
		}
}
