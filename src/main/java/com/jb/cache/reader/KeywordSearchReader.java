/*
 * Scans a text file on a low-priority worker thread for short lines that match keyword rules from
 * the keyword.xml asset, and reports hits through a ReadListener. startSearch stores the file,
 * encoding, offset, request id and active rules, then starts the worker, wakes it, or flags its
 * running scan to restart. run loops forever: it calls scanFile while a path is set and otherwise
 * waits on the worker thread's monitor. scanFile reads 2048-character blocks, splits them at
 * newlines, tests each line with matchRules, and ends with onScanFinished or, on restart,
 * onScanCancelled.
 */
package com.jb.cache.reader;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KeywordSearchReader implements Runnable {

    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	Context context;

	DocumentBuilderFactory factory;
	DocumentBuilder builder;

	private String path = null;
    private String encoding;
    private int requestId = -1;
    private long offset;
    private Thread worker;
    /**
     * The worker sets waiting just before it blocks, and startSearch then notifies it instead of
     * raising restart. scanFile checks restart between lines and between blocks to abandon the
     * current scan.
     */
    private boolean waiting = false;
    private boolean restart = false;
    private ReadListener listener;
	private List<String> numberRules;
	private List<String[]> keyRules;
	
	private List<String[]> activeKeys;
	private List<String[]> pageKeys;
    /**
     * The worker is started only by the first startSearch. The parser must exist before the
     * chapter rules are loaded.
     */
    public KeywordSearchReader(Context context, ReadListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        worker = new Thread(this);
        worker.setPriority(Thread.MIN_PRIORITY);
		keyRules = new LinkedList<String[]>();
		numberRules = new LinkedList<String>();
        initParser();
        loadKeywords("chapter");
    }
    public void loadKeywords(String tag)
    {
        readKeywordXml(context, tag, true);
    }
    public void startSearch(String path_, String encoding_, long offset_,
            int requestId_, ReadListener listener_, String keyword) {
        // A repeated request id is ignored until run resets requestId to -1 after a completed
        // scan.
        if (this.requestId == requestId_) {
            return;
        }
        this.listener = listener_;
        this.path = path_;
        this.requestId = requestId_;
        this.offset = offset_;
        this.encoding = encoding_;
        // A keyword becomes one single-slot rule, so a line matches if it holds any one of the
        // keyword's characters outside spaces.
        if (keyword == null) {
        	activeKeys = keyRules;
		}
        else {
        	pageKeys = new LinkedList<String[]>();
        	String[] ks = new String[1];
        	ks[0] = keyword;
			pageKeys.add(ks);
			activeKeys = pageKeys;
		}

        if (worker.isAlive()) {
            if (waiting) {
                synchronized (worker) {
                    worker.notify();
                    waiting = false;
                }
            } else {
                restart = true;
            }
        } else {
            worker.start();
        }
    }

    @Override
    public void run() {
        for (;;) {
            if (path != null || waiting) {
                if (path == null) {
                    continue;
                }
                scanFile(path, offset);
                // path stays set only after a restart, so the loop rescans for the new request.
                // Otherwise the id is released.
                if (path == null) {
                    requestId = -1;
                }
            } else {
                synchronized (worker) {
                    try {
                        waiting = true;
                        worker.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void scanFile(String filePath, long startOffset) {

        if (listener == null) {
            path = null;
            return;
        }
        ReadListener theListener = listener;
        // Captured so that matches and a cancellation go to the request that started this scan,
        // even after startSearch replaces the fields.
        final int scanRequestId = requestId;

        final InputStreamReader reader = openReader(filePath);
        // A missing file, an unsupported encoding or absent rules end the request with no callback
        // at all.
        if (reader == null || activeKeys == null || listener == null) {
            path = null;
            restart = false;
            return;
        }
        final List<String> nums = numberRules;
		final List<String[]> keys = activeKeys;
        final char[] buf = new char[2048];
        int line = 0;
        long offset = 0L;
        boolean preMached = false;
        boolean eof = false;
        final int MAX_LINE_LEN = 60;
        StringBuffer lb = new StringBuffer(MAX_LINE_LEN);
        long lastReadEnd = 0L;

        if (startOffset > 0) {
            try {
                offset += reader.skip(startOffset);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        while (!restart) {
            if (eof) {
                break;
            }

            int startPos = -1;
            try {
                final int len = reader.read(buf, 0, buf.length);
                if (len < 0) {
                    eof = true;
                    continue;
                }

                for (; !restart;) {
                    int newLinePos = indexOfNewline(buf, startPos + 1, len);
                    if (newLinePos == -1) {
                        line = len - startPos + 1;

                        if (line < MAX_LINE_LEN) {
                            if (startPos < 0) {
                                startPos = 0;
                            }
                            lb.append(buf, startPos, len - startPos);
                        }
                        break;
                    }
                    // The line right after a match is skipped without being tested.
                    if (preMached) {
                        preMached = false;
                        startPos = newLinePos;
                        continue;
                    }

                    int segmentLen = newLinePos - startPos;

                    // Lines are tested only when 4 to 59 characters long, counting the carried
                    // tail and the newline.
                    if (line + segmentLen < MAX_LINE_LEN
                            && line + segmentLen > 3) {
                        lb.append(buf, startPos + 1, segmentLen);

                        boolean matched = matchRules(lb, keys, nums);
                        if (matched) {
                            preMached = true;
                            // offset counts the characters consumed before this block, so offset
                            // 4096 and a previous newline at index 99 give 4196.
                            final long pos = startPos + offset + 1;
                            theListener.onMatchFound(lb.toString(), pos,
                                    scanRequestId);

                        }

                    }

                    line = 0;
                    if (lb.length() > 0) {
                        lb.delete(0, lb.length());
                    }
                    startPos = newLinePos;
                    lastReadEnd = startPos + offset + 1;
                }

                offset += len;
            } catch (final Exception e) {
                e.printStackTrace();
                break;
            }
        }

        try {
            reader.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // Finishing clears path. Cancelling reports the captured id and lowers restart, so run
        // starts the new request.
        if (!restart) {
            path = null;
            listener.onScanFinished(requestId, offset);
        } else {
            theListener.onScanCancelled(scanRequestId, lastReadEnd);
            restart = false;
        }
    }

    /**
     * Each rule is an array of slots, and a slot is a string of alternative characters or "*" for
     * a number. Characters fill the slots left to right, skipping ASCII and ideographic spaces.
     * Filling the last slot matches the line.
     */
    private static boolean matchRules(StringBuffer sb, List<String[]> keys,
            List<String> nums) {
		int lineLen = sb.length();
		for (int r = 0; r < keys.size(); r++) {
			int keySelect = 0;// 规则项数
			boolean isBlurry = false;
			int skipChar = 0;// 模糊规则时跳过的字符数
			String[] rule = keys.get(r);
			String firstKey = rule[0];
			boolean isFirstBlurry = firstKey.length() == 1
					&& firstKey.charAt(0) == '*';
			for (int i = 0; i < lineLen; i++) {
				char ch = sb.charAt(i);
				if (skipChar > 0 || ch == ' ' || ch == '　') {// 空格
					skipChar--;
					continue;
				}
				String key = rule[keySelect];
				// E.g. rule {"A", "*", "B"} on "A 12B": 'A' fills slot 0, and '1' and '2' are
				// digits, so slot 1 stays open. 'B' then fails the number test, moves on to slot 2
				// and fills it, so the rule matches.
				if (key.equals("*")) {
					skipChar = matchNumberRule(sb, i, nums);
					if (skipChar != -1) {
						if (rule.length <= keySelect) {
							return true;
						}
						isBlurry = true;
						continue;
					} else if (isBlurry) {//模糊状态且未匹配数字项，直接到下一规则项继续
						keySelect++;
						key = rule[keySelect];
					}
				}
				boolean isIn = containsChar(key, ch);
				if (isIn) {
					keySelect++;
					if (rule.length <= keySelect) {
						return true;
					}
				} else {
					// On a miss, a rule starting with a fixed slot restarts at slot 0, while one
					// starting with "*" is dropped for this line.
					if (!isFirstBlurry) {
						keySelect = 0;
						isBlurry = false;
					}else{
						break;
					}
				}

			}
		}
		return false;
	}

    private static boolean containsChar(String str, char ch) {
		char[] ks = str.toCharArray();
		for (int k = 0; k < ks.length; k++) {
			if ( ks[k] == ch) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns how many extra characters a number consumes: 0 for an ASCII digit, the length minus
	 * one for the first listed number word at pos, or -1 otherwise.
	 */
	private static int matchNumberRule(StringBuffer sb, int pos,
			List<String> nums) {
		int lineLen = sb.length();
		char ch = sb.charAt(pos);
		for (char dic : DIGITS) {
			if (dic == ch) {
				return 0;
			}
		}
		if (nums != null) {
			for (String num : nums) {
				for (int i = pos; i < lineLen; i++) {
					char c = sb.charAt(i);
					if (c == ' ') {
						continue;
					}
					if (num.charAt(0) == c) {
						if (matchAt(sb, i, num)) {
							return num.length() - 1;
						}
					}
					break;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * True only if key matches at pos and at least one character follows it. E.g. key "ab" matches
	 * in "ab" plus a newline but not in "ab" alone.
	 */
	private static boolean matchAt(StringBuffer sb, int pos, String key) {
		int lineLen = sb.length();
		int keyLen = key.length();
		for (int i = pos; i < lineLen; i++) {
			int m = i - pos;
			if (m >= keyLen) {
				return true;
			}
			if (sb.charAt(i) != key.charAt(m)) {
				return false;
			}
		}
		return false;
	}
    private static int indexOfNewline(char[] buf, int begin, int end) {
        if (begin >= 0 && begin < end) {
            for (int i = begin; i < end; i++) {
                if (buf[i] == '\n') {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A missing file, or an IOException such as an unsupported encoding, yields null.
     */
    public InputStreamReader openReader(String path) {
        InputStreamReader reader = null;

        final File f = new File(path);
        if (f != null && f.exists()) {
            try {
                final FileInputStream is = new FileInputStream(f);
                reader = new InputStreamReader(is, encoding);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return reader;
    }

	private void readKeywordXml(Context context, String tag, boolean isCmwap) {
		InputStream is = null;
		try {
			AssetManager assetManager = context.getResources().getAssets();
			is = assetManager.open("keyword.xml");
			Document document = null;
			try {
				document = builder.parse(is);
				if (document != null) {
					Element element = document.getDocumentElement();
					parseKeywords(element, tag, isCmwap);
				}
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			is.close();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * Refills numberRules and keyRules in place from the first element named label, so a list
	 * already held as activeKeys changes too.
	 */
	private void parseKeywords(Element element, String label,
			boolean isCmwap) {
		List<String> nums = numberRules;
		List<String[]> keys = keyRules;
		nums.clear();
		keys.clear();
		NodeList nodes = element.getElementsByTagName(label);
		if (nodes.getLength() > 0) {
			NodeList subNodes = nodes.item(0).getChildNodes();
			for (int i = 0; i < subNodes.getLength(); i++) {
				Node node = subNodes.item(i);
				String name = node.getNodeName();
				if (name.equals("num")) {
					NodeList childList = node.getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						Node child = childList.item(j);
						NodeList children = child.getChildNodes();
						if (children.getLength() > 0) {
							Node num = children.item(0);
							nums.add(num.getNodeValue());
						}
					}
				} else if (name.equals("key")) {
					NodeList childList = node.getChildNodes();
					// The halving fits elements that alternate with whitespace text nodes, which
					// are skipped. E.g. children ws, e, ws, e, ws, e, ws give 3 slots, filled from
					// j = 1, 3 and 5.
					String[] keyRule = new String[childList.getLength() / 2];
					for (int j = 0; j < childList.getLength(); j++) {
						Node child = childList.item(j);
						NodeList children = child.getChildNodes();
						if (children.getLength() > 0) {
							Node key = children.item(0);
							keyRule[j / 2] = key.getNodeValue();
						}
					}
					keys.add(keyRule);
				}
			}
		}
	}

	private void initParser() {
		factory = DocumentBuilderFactory.newInstance();
		builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

}
