package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

import srvSeal.Base64;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback 
{	
	private float pageOriWMax = 0;//记录页面的最大像素宽
	private List<ShowPageInfo> showpages;
	private List<PageInfo> pagesinfo;
	private int currPageNum = 0;
	private int pageNum;
	private int temphasHeight = 0;
	private int currAction = 0;
	private boolean isUseFingerWrite = true;
	private int sealZoom = 100;
	private Handler myhandler = null;
	private int seal_handwriting = 12;//签章属性(多签，手写，外部数据)
	private SurfaceHolder holder;
	private float x = 0;
	private float y = 0;
	private String currUserName = "";
	private String certPath;
	private String certPwd;
	private String sumData;
	private List editNodes = new ArrayList();
	private int authority = 3;
	private String sealPath, pfxPath, pfxPwd, sealData;//解锁手写章用到的参数
	private int sealMode;//当前的签章印模式
	private SrvSealUtil core;
	private int penWidth = 10;
	private int penColor = Color.BLACK;
	private String SYN_SIGNAL = "SYN_SIGNAL";

    /**
     * 获取可分配现场手写任务的手写节点
     * @param userName 用户名(为空时取所有非管理员节点)
     * @return 手写节点列表
     * 
     */
    public List<String> getExHandNodeNames(String userName)
    {
    	if (!TextUtils.isEmpty(userName) && "sys_admin".equals(userName))
        {
            return null;
        }
        List<String> names = new ArrayList<String>();
        
        String noteNo = "NOT_INIT";
        int idx = 0;
        while ((!TextUtils.isEmpty(noteNo) && !noteNo.startsWith("errorcode")))
        {
            noteNo = getNoteByIndex(idx, 1);
            idx++;
            if (TextUtils.isEmpty(noteNo) || noteNo.startsWith("errorcode"))
                continue;

            //判断此节点是否是已有现场手写权限
            String adminName = core.getValueEx(core.objID, noteNo, 21, "", 0, "");
            if (TextUtils.isEmpty(userName))
            {
                if (!"sys_admin".equals(adminName))
                    if (core.getValueEx(core.objID, noteNo, 2, "", 0, "").startsWith("errorcode"))
                        names.add(noteNo);
            }
            else if (userName.equals(adminName))
            {
                if (core.getValueEx(core.objID, noteNo, 2, "", 0, "").startsWith("errorcode"))
                    names.add(noteNo);
            }
        }
        return names;
    }

    /**
     * 根据节点名称获取节点设置时间
     * @param noteNo 节点id
     * @return 节点设置时间
     * 
     */
    public String getNoteCreateTime(String noteNo)
    {
    	//节点签章时间
        String result1 = core.getValueEx(core.objID, noteNo, 27, "", 0, "");
        if (!TextUtils.isEmpty(result1) && !result1.startsWith("errorcode"))
        {
            return result1;
        }
        return "";
    }

    /**
     * 遍历指定用户下一个签章节点
     * @param userCode 用户编号
     * @param noteName 节点名称
     * @return  签章节点名称
     * 
     */
    public String getNextNote(String userCode, String noteName)
    {
        return core.getNextNote(core.objID, userCode, 0, noteName);
    }

    /**
     * 遍历下一个印章用户
     * @param userCode 用户编号
     * @return  用户编号
     * 
     */
    public String getNextUser(String userCode)
    {
        return core.getNextUser(core.objID, userCode, 0);
    }
    
   
    /**
     * 获取所有印章节点名
     * @return  所有印章节点名
     */
    public List<String> getAllNodeInfo()
    {
    	List userlist = new ArrayList();
        List nodenamelist = new ArrayList();
        String userCode = "";
        userCode = getNextUser("");
        if(userCode == null)
        	return nodenamelist;
        if (!"".equals(userCode))
        {
        	userlist.add(userCode);
        }
        String nodeName = "";
        for (int i = 0; i < userlist.size(); i++)
        {
            userCode = getNextUser(userCode);
            if (!userCode.equals(""))
            	userlist.add(userCode);
            nodeName = getNextNote((String)userlist.get(i), nodeName);
            if (!"".equals(nodeName))
            {
            	nodenamelist.add(nodeName);
                for (int j = 0; j < nodenamelist.size(); j++)
                {
                    nodeName = getNextNote((String)userlist.get(i), (String)nodenamelist.get(j));
                    if (!nodeName.equals(""))
                    	nodenamelist.add(nodeName);
                }
            }
        }
        return nodenamelist;
    }
    
  /**
   * 遍历指定用户下的所有签章节点
 * @param userCode 用户编号
 * @return 签章节点列表,没有节点时为null
 */
public List<String> getUserNodes(String userCode)
    {    	
    	String nodeName = core.getNextNote(core.objID, userCode, 0, "");
    	if (TextUtils.isEmpty(nodeName))
    		return null;
    	List<String> nodes = new ArrayList<String>();
    	while (!TextUtils.isEmpty(nodeName))
        {
    		nodes.add(nodeName);
    		nodeName = core.getNextNote(core.objID, userCode, 0, nodeName);
        }
    	return nodes;
    }

    /**
     * 获取用户的未执行手写任务的手写节点
     * @param userName 用户名
     * @return 手写节点列表
     * 
     */
    public List<String> getUserFSHandNodes(String userName)
    {
    	if (TextUtils.isEmpty(userName))
            return null;

        List<String> nodenames = new ArrayList<String>();
        String noteNo = "NOT_INIT";
        int index = 0;
        while ((!TextUtils.isEmpty(noteNo) && !noteNo.startsWith("errorcode")))
        {
            noteNo = getNoteByIndex(index, 1);
            index++;
            if (TextUtils.isEmpty(noteNo) || noteNo.startsWith("errorcode"))
                continue;

            //判断编辑权限是否是此用户
            String adminName = core.getValueEx(core.objID, noteNo, 21, "", 0, "");
            if (userName.equals(adminName))
            {
                //协同手写路径是否存在（是否有未执行的协同手写任务）
                String ftpPath = core.getValueEx(core.objID, noteNo, 22, "", 0, "");
                if (TextUtils.isEmpty(ftpPath) || ftpPath.startsWith("error"))
                {
                    nodenames.add(noteNo);
                }
            }
        }
        return nodenames;
    }
    
    //复制节点
    public String getNodes()
    {
        synchronized (SYN_SIGNAL)
        {
            return core.copyNodes(core.objID);
        }
    }
    
    //临时复制节点
    public String getNodesEx(int pageNum, String nodeName)
    {
        return core.copyNodesEx(core.objID, pageNum, nodeName);
    }

    //被复制临时节点
    public int pasteNodesEx(String noteVal, int pageNum, int mode, int width, int height, int filesize)
    {
        return core.pasteNodesEx(core.objID, noteVal, pageNum, mode, width, height, filesize);
    }

    //被复制节点
    public int pasteNodes(String nodesJson)
    {
        return core.pasteNodes(core.objID, nodesJson);
    }
    
    /**
     * 登录服务
     * @param userCode 用户编号
     * @param model 印模模式
     * @param data 数据
     * @return 登录结果
     * 
     */
    public int login(String userCode, int model, String data)
    {
    	int res_nRet = core.login(core.objID, userCode, model, data);
        if (res_nRet == 1)
        {
            currUserName = userCode;
            certPath = "";
            certPwd = "";
        }
        return res_nRet;
    }
    
    /**
     * 追加于源文件
     * @param srcFileName 文件路径
     * @param pageStart 插入位置
     * @return 合并结果
     */
    public int mergeFile(String srcFileName, int pageStart)
    {
    	if (pageStart < 0) pageStart = 0;
        if (pageStart > core.numPages)
            pageStart = core.numPages;
    	int nRet = core.mergeFile(core.objID, srcFileName, pageStart);
        core.numPages = core.getPageCount(core.objID);
        int sumPages = core.numPages - pageNum;
        pageNum = core.numPages;
        //需要重新计算总高度与每页的信息
        reComput(pageStart, sumPages);//此函数用于更新pagesinfo
        
      //重新计算显示布局showpages
		if (showpages != null && showpages.size() > 0)
		{
			float oriX = showpages.get(0).orix;
			float oriY = showpages.get(0).oriy;
			float mX = showpages.get(0).x;
			float mY = showpages.get(0).y;
			int tIndex = showpages.get(0).pageIndex;
			showpages.clear();
			temphasHeight = 0;
			computeShowPageInfo(oriX, oriY, mX, mY, tIndex);
            
		}
		return nRet;
    }
    
    private void reComput(int pagefrom, int sumpage)
    {
    	PageInfo pageinfo=null;
    	for (int i = 0; i < sumpage; i++)
        {
            core.gotoPage(pagefrom);
            pageinfo = new PageInfo();
            float ww = core.getPageWidth(core.objID);
            float hh = core.getPageHeight(core.objID);

            pageinfo.pageOriW = ww;
            pageinfo.pageOriH = hh;
            pagesinfo.add(pagefrom, pageinfo);
            pagefrom++;

            //记录所有页面宽的最大值
            if (pageOriWMax < pageinfo.pageOriW)
            {
                pageOriWMax = pageinfo.pageOriW;
            }
        }
    	core.gotoPage(currPageNum);
    	computeTotalHeight();
    }
    
    public int setUserInfoEx(String key, int mode, int dtype, String v)
    {
    	return core.setUserInfoEx(core.objID, key, mode, dtype, v);
    }
    
    /**
     * 获取签章核验信息
     * @return 多条签章核验信息
     * @throws Exception
     */
    public List<Map<String, Object>> getVerifyInfo() throws Exception
    {
    	boolean verifyRes = false;		//签章验证结果
    	Map<String, Object> map;		//单个签章所有信息
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	//所有签章信息
    	
    	String sealid = "";
    	while(true){
    		sealid = core.getNextSeal(core.objID, sealid);
    		if(sealid.equals("")){
    			break;
    		}else {
    			map = new HashMap<String, Object>();
    			byte[] sealP7 = core.getSealP7(core.objID, sealid);
    			
    			CMSSignedData p7 = new CMSSignedData(sealP7);
    			SignerInformationStore signers = p7.getSignerInfos();
    			SignerInformation signer = (SignerInformation)signers.getSigners().iterator().next();
    			Store cs = p7.getCertificates();
    			Collection certCollection = cs.getMatches(signer.getSID());
    			Iterator certIt = certCollection.iterator();
    			X509CertificateHolder cert_holder = (X509CertificateHolder)certIt.next();
    			CertificateFactory cf = CertificateFactory.getInstance("X.509");
    			Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(cert_holder.getEncoded()));
    			
    	        verifyRes = signer.verify(certificate.getPublicKey(), new BouncyCastleProvider());
    	        byte[] shaData= core.getSealSignSHAData(core.objID, sealid);
    	        boolean temp=Arrays.equals(shaData, (byte[])p7.getSignedContent().getContent());
    	        if(!temp)
    	        {
    	        	verifyRes=false;
    	        }   	        
    	        if(!(core.getSealInfo(core.objID, sealid, 0).equals("0"))){
    	        	verifyRes = false;
    	        }
    			map.put("verifyRes", verifyRes);
    			map.put("certInfo", (X509Certificate)certificate);
    			list.add(map);
    		}
    	}
    	return list;
    }
    
    //获取签章验证信息
    public List<Map<String, Object>> getSealListInfos() throws Exception{
    	String verifyRes = "";
    	String sealid = "";
    	List<Map<String, Object>> list = new ArrayList();
    	while (true)
        {
    		Map<String, Object> info = new HashMap<String, Object>();
            sealid = core.getNextSeal(core.objID, sealid);
            if (sealid.equals("")) break;
            
            byte[] sealP7 = core.getSealP7(core.objID, sealid);
	    	
	    	CMSSignedData p7 = new CMSSignedData(sealP7);
	    	CMSTypedData cmsContent = p7.getSignedContent();
	    	SignerInformationStore signers = p7.getSignerInfos();
			SignerInformation signer = (SignerInformation)signers.getSigners().iterator().next();
			Store store = p7.getCertificates();
			Collection certCollection = store.getMatches(signer.getSID());
			Iterator certIt = certCollection.iterator();
			X509CertificateHolder cert_holder = (X509CertificateHolder)certIt.next();
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_holder.getEncoded()));
			if (cmsContent == null)
            {
                //签名数据不含原文时,按证书签名算法计算摘要后再验证
                String digesName = certificate.getSigAlgName();
                byte[] oridata = core.getSealSignOriData(core.objID, sealid);

                String digestMethod = CMSSignedDataStreamGenerator.DIGEST_SHA1;
                if (!TextUtils.isEmpty(digesName))
                {
                    if (digesName.startsWith("SHA1"))
                        digestMethod = CMSSignedDataStreamGenerator.DIGEST_SHA1;
                    else if (digesName.startsWith("SHA224"))
                        digestMethod = CMSSignedDataStreamGenerator.DIGEST_SHA224;
                    else if (digesName.startsWith("SHA256"))
                        digestMethod = CMSSignedDataStreamGenerator.DIGEST_SHA256;
                    else if (digesName.startsWith("SHA384"))
                        digestMethod = CMSSignedDataStreamGenerator.DIGEST_SHA384;
                    else if (digesName.startsWith("SHA512"))
                        digestMethod = CMSSignedDataStreamGenerator.DIGEST_SHA512;
                }
                MessageDigest hashMethod = MessageDigest.getInstance(digestMethod);
                hashMethod.update(oridata);
                byte[] shaData = hashMethod.digest();
                
				Map certhash = new HashMap();
				certhash.put(digestMethod, shaData);
            	p7 = new CMSSignedData(certhash, sealP7);
            	signers = p7.getSignerInfos();
    			signer = (SignerInformation)signers.getSigners().iterator().next();
    			store = p7.getCertificates();
    			certCollection = store.getMatches(signer.getSID());
    			certIt = certCollection.iterator();
    			cert_holder = (X509CertificateHolder)certIt.next();
    			cf = CertificateFactory.getInstance("X.509");
    			certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_holder.getEncoded()));
            }
    		boolean state = signer.verify(certificate.getPublicKey(), new BouncyCastleProvider());
    		if(state){
    			if(!"0".equals(core.getSealInfo(core.objID, sealid, 0))){
    				verifyRes = "3";
            	}else {
            		verifyRes = "1";
				}
    		}else{
    			verifyRes = "2";
    		}
	        info.put("sealId", sealid);
            info.put("verifyRes", verifyRes);
            info.put("certInfo", certificate);
            list.add(info);
        }
    	return list;
    }
    
    public void setEditNodes(List valuearr){
    	editNodes = valuearr;
	}
    
    public void setUseFingerWrite(boolean flag){
		isUseFingerWrite = flag;
	}
    
    /**
     * 设置笔宽与颜色
     * 
     * @param w 笔宽
     * @param clr 颜色
     * @return 设置结果
     */
    public int setPenProp(int w, int clr)
    {
    	int r = Color.red(clr);
	    int g = Color.green(clr);
	    int b = Color.blue(clr);
	    penColor = Color.rgb(b, g, r);  
        penWidth = w;
        return core.setPenProp(w, clr);
    }

    /**
     * 交换颜色的红蓝分量后设置笔宽与颜色
     * 
     * @param w 笔宽
     * @param clr 颜色
     * @return 设置结果
     */
    public int setPenAttr(int w, int clr)
    {
        int r = Color.red(clr);
        int g = Color.green(clr);
        int b = Color.blue(clr);
        clr = Color.rgb(b, g, r);

        penColor = clr; penWidth = w;
        return setPenProp(w, clr);
    }    
    public void setMyhandler(Handler value)
    {
        this.myhandler = value;
    }
    
    public int addSealEX(String pathname, String username, String password,
			int sigleOrDevelop, int mW, int mH, int pageNum) {
		if (!sealAuthority(authority))
			return -999;
		synchronized (this) {
			int ret = core.addSealNew(mW, mH, pageNum, pathname, username,
					password, "", sigleOrDevelop);
			if (ret == 1)
				freshPDF();
			return ret;
		}

	}
    
    public int addSeal(String filename, String pwdfile, String pwd, int onecertmode)
    {
    	//判断印模权限
        if (!sealAuthority(authority))
            return -999;

        int res_nRet = 1;
        
        this.sealPath = filename;//一张确定用户的图章
        this.pfxPath = pwdfile;
        this.pfxPwd = pwd;
        this.sealMode = onecertmode;
        if ((seal_handwriting & 8) == 8)
        {
            currAction = 5;
            res_nRet = 1;
        }
        else
        {
        	res_nRet = 0;
        }
    	return res_nRet;
    }
    
    
    public int addAipSeal(String imageData, int signMethod)
    {
        //判断印模权限
        if (!sealAuthority(authority))
            return -999;

        int res_nRet = 1;

        this.sealData = imageData;//一张确定用户的图章
        this.sealMode = signMethod;
        if ((seal_handwriting & 8) == 8)
        {
            currAction = 5;
            res_nRet = 1;
        }
        else
        {
            res_nRet = 0;
        }
        return res_nRet;

    }
       
    public int addHandSealEx(String path, String teststr, String pwd, int mode, int x, int y, int z, int mbt)
    {
        //判断印模权限
        if (!sealAuthority(authority))
            return -999;
        String str = String.format("%d,%d,0,%d,", x, y, z);
        if ((!pwd.equals("")))
        {
            //有密码时附加到密钥参数
            teststr += ";PWD:=" + pwd;
        }
        
        int ret = core.setSealBmpData(core.objID, path, mbt);
        System.out.println("setSealBmpData:"+ret);
        core.setSealMode(core.objID, mode);//设置密钥类型
        return core.addSeal(core.objID, str, teststr, "AUTO_ADD_SEAL_FROM_PATH:");
    }
    
    
    /**
     * 设置手写章参数,等待盖章操作
     * @param path 印章路径
     * @param teststr 密钥路径
     * @param pwd 密钥密码
     * @param mode 签章模式
     * @param z 缩放比例
     * @return 1成功,0失败,-999无印模权限
     */
    public int addHandSeal(String path, String teststr, String pwd, int mode, int z)
    {
    	
        //判断印模权限
        if (!sealAuthority(authority))
            return -999;

        int res_nRet = 1;
        
        this.sealZoom = z;
        this.sealPath = path;
        this.pfxPath = teststr;
        this.pfxPwd = pwd;
        this.sealMode = mode;

        if ((seal_handwriting & 8) == 8)
        {
            currAction = 501;
            res_nRet = 1;
        }
        else
        {
            res_nRet = 0;
        }

    	return res_nRet;
    }
    /***
     * 外部请求接口添加签章
     * @param sealDataOri 印模数据,以"STRDATA:"开头时为字符串数据
     * @param x  签章的横向坐标
     * @param y  签章的纵向坐标
     * @param z  签章的缩放比例
     * @param mode 签章模式
     * @return 添加成功返回1,失败返回-101
     * 
     */
    
    private int addSealExternal(String sealDataOri, int x, int y, int z, int mode)
    {
        int res_nRet = 1;

        String str = String.format("%d,%d,%d,%d,", x, y, 0, z);

        core.setSealMode(core.objID, mode);//设置密钥类型
        //单独处理字符串类型的印模数据
        if (sealDataOri.startsWith("STRDATA:"))
        {
            sealDataOri = sealDataOri.replace("STRDATA:", "");
            str = String.format("%d,%d,%d,%d,%s", x, y, 4, z, sealDataOri);
        }
        else
            str = String.format("%d,%d,%d,%d,%s", x, y, 8, z, sealDataOri);

        res_nRet = core.addSeal(core.objID, str, "", "AUTO_ADD_SEAL_FROM_PATH");

        if (res_nRet != 1)
            return -101;

        return res_nRet;
    }
    
    
    
    /**
     * 获取摘要数据
     * @return 摘要数据
     */
    public String getSummaryData()
    {    	
    	sumData = getValueEx("GET_AIPSIGN_ORIDATA", 3, "", 0, "");
    		
    		if (sumData.startsWith("error"))
                return sumData + ",请先盖章！";
    		return sumData;
    }
    
    public int aipExternalSign(String digestType, String signValue)
    {
        return setValueEx("SET_AIPSIGN_ORIDATA:" + digestType, 3, 2, signValue);
    }

	public byte[] toSign(String path, int x, int y, int z, String sealServerUrl)
    {
    	try
        {
            int mode = 1;// 单签章
            String str = String.format("%d,%d,%d,%d,", x, y, 0, z);

            core.setSealMode(core.objID, mode);// 设置签章类型

            int nRet = core.setSealBmpData(core.objID, path, 20);
            if (nRet != 1)
                return null;
            nRet = core.addSeal(core.objID, str, "", "AUTO_ADD_SEAL_FROM_PATH");

            if (nRet != 1)
            {
                return null;
            }
            else
            {
                byte[] oldByte = core.getData(core.objID);
                byte[] shaData = null;
                shaData = core.getSignSHAData(core.objID);
                int index = core.getSignPos(core.objID);
                
                String oridata = sealServerUrl + "/Paperless/servlet/TestSign";
                String signData = Base64.encodeToString(shaData);
                oridata += "?oridata=" + signData;
                URL url = new URL(oridata);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                int code = conn.getResponseCode();

                if (code != 200)
                {
                    String info = "服务器返回错误";
                    // 服务返回错误
                    Log.d("caltemex", "info-addHandSeal-fail:" + info + ",code=" + code);
                    return null;
                }

                // 加签

                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1)
                {
                    outstream.write(buffer, 0, len);
                }
                inStream.close();
                outstream.close();
                byte[] newByte = chgBs(oldByte, index, Base64.decode(outstream.toByteArray()));
                return newByte;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
