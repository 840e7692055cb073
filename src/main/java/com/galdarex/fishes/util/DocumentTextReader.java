/*
 * Extracts the plain text of Word documents with Apache POI, reading .docx through XWPF and the
 * older binary .doc format through HWPF.
 */
package com.galdarex.fishes.util;

import java.io.FileInputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 文档读取相关工具类，使用前需要检查和申请读文件权限
 */
public class DocumentTextReader {
    /**
     * 读取Word .docx 文档
     */
    public static String readDocx(String filePath) {
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(filePath);
            XWPFDocument xdoc = new XWPFDocument(fis);
            XWPFWordExtractor extractor = new XWPFWordExtractor(xdoc);

            result = extractor.getText();
            return result;
        } catch (Exception e) {
            // Any failure, such as a missing file or unreadable content, returns a fixed message
            // string instead of throwing, so callers cannot tell it apart from document text by
            // type.
            e.printStackTrace();
            return "请检查是否授予了权限 or Word文档依赖包";
        }
    }

    /**
     * 读取Word .doc 文档
     */
    public static String readDoc(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            POIFSFileSystem filesystem = new POIFSFileSystem(fis);
            HWPFDocument hwpfDocument = new HWPFDocument(filesystem);
            // HWPF reads the document from a POIFS file system built over the stream.
            return hwpfDocument.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "请检查是否授予了权限 or Word文档依赖包";
        }

    }
}
