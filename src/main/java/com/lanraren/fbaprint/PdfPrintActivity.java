/*
 * Picks a PDF with the system document picker, turns the returned Uri into a readable file path,
 * renders every page with MuPDFCore into bitmaps kept in the static PrintState.pageBitmaps, and
 * lets the user step through them before sending pages to a connected label printer. Two print
 * paths share state: the print button opens the options dialog, whose confirm runs printAll over
 * the rendered pages; the print-this button first opens a layout dialog that splits a page into
 * pieces in PrintState.printBitmaps, and the options dialog shown after it then runs printRange
 * over those pieces. The options dialog stores the page total in pageNumber and owns the EditTexts
 * that the background print threads parse. A file must be chosen, and for printing
 * SettingActivity.connected must be true, before these dialogs open.
 */
package com.lanraren.fbaprint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.lanraren.fbaprint.print.LabelPrinter;
import com.lanraren.fbaprint.printer.utils.BitmapScaler;
import com.lanraren.fbaprint.printer.utils.BitmapUtils;
import com.lanraren.fbaprint.printer.utils.PrintState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the browsing position, the dialog inputs and the print flags as activity fields, while the
 * page images themselves live in PrintState so every dialog and print thread reads the same lists.
 */
public class PdfPrintActivity extends PermissionActivity implements View.OnClickListener {
    //定義成員變量
    private Button printPdfButton;// 打印按钮
    private Button previousButton;// 上一页
    private Button nextButton;// 下一页
    private Button printThisButton;// 打印当前页
    private Button chooseFileButton;// 选择文件按钮
    private EditText startPageEdit;
    private EditText endPageEdit;
    private EditText densityEdit;
    private EditText speedEdit;
    private EditText copiesEdit;
    private TextView pageCountText;// 显示当前页码/页数
    private TextView pageNumberText;
    private ImageView pageImageView;// 页面外观
    private ProgressDialog progressDialog;// 进度条框
    private LinearLayout headerLayout;
    private LabelPrinter labelPrinter;
    private MuPDFCore core = null;
    /**
     * Zero-based index into whichever list the previous and next buttons browse; onActivityResult
     * sets it to the last page and the layout dialog resets it to the first piece.
     */
    private int currentCount = -1;// 当前第几页在定义 值时小于0 即可
    /**
     * After the layout dialog confirms, this holds the number of split pieces instead, so the page
     * label and the next-button clamp follow printBitmaps.
     */
    private int pageCount = -1;// pdf文档的所有页数
    /**
     * Snapshot of the bitmaps for one job, rebuilt at the start of each print thread so the loops
     * index a list of known length.
     */
    private List<Bitmap> jobBitmaps = new ArrayList<>();
    private String TAG = "PdfPrintActivity";
    private String path = null;
    private PrinterManager connectionManager;
    private BitmapScaler bitmapScaler;
    /**
     * Defaults to true and keeps the user's last choice across dialogs, since it is an activity
     * field; it decides whether pages are trimmed, scaled or rotated before printing.
     */
    private boolean isRemoveBlankEdge = true;
    /**
     * Set by showPrintOptionsDialog and read by both print threads as the upper bound for the last
     * printed index.
     */
    private int pageNumber = 0;
    /**
     * Blocks a second print job from starting while a thread is running; it is set inside the
     * thread and cleared when the thread finishes.
     */
    private boolean isPrinting = false;
    /**
     * Chooses which print method the options dialog calls on confirm.
     */
    private boolean isPrintThisClick = false;

    /**
     * Shows the rendered page at the given index; an index past the end of pageBitmaps leaves the
     * current image unchanged.
     */
    private void showImage(int currentCount) {
        Log.d(TAG, "PdfPrintActivity.java showImage() count:" + currentCount);
        Bitmap bitmap = null;
        // The size check keeps get() from throwing: with 3 pages, index 2 passes (3 >= 3) and
        // index 3 fails (3 >= 4 is false).
        if (PrintState.pageBitmaps.size() >= currentCount + 1) {
            bitmap = PrintState.pageBitmaps.get(currentCount);
        }
        if (bitmap != null) {
            pageImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same as showImage but reads the split and processed pieces in PrintState.printBitmaps, used
     * while browsing after the layout dialog.
     */
    private void showPrintImage(int currentCount) {
        Log.d(TAG, "PdfPrintActivity.java showImage() count:" + currentCount);
        Bitmap bitmap = null;
        if (PrintState.printBitmaps.size() >= currentCount + 1) {
            bitmap = PrintState.printBitmaps.get(currentCount);
        }
        if (bitmap != null) {
            pageImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Wires all five buttons to this activity's onClick; the layout dialog later replaces the
     * previous and next listeners, and choosing a file restores them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_print);
        printPdfButton = findViewById(R.id.btn_printpdf);
        previousButton = findViewById(R.id.btn_pre);
        nextButton = findViewById(R.id.btn_next);
        printThisButton=findViewById(R.id.btn_printthis);
        chooseFileButton = findViewById(R.id.btn_choose_pdf_file);
        chooseFileButton.setOnClickListener(this);
        printPdfButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        printThisButton.setOnClickListener(this);
        pageImageView = findViewById(R.id.iv_showpdf); //显示页面
        pageCountText = findViewById(R.id.tv_showpage); //页数文本
        headerLayout = findViewById(R.id.ll_headerview_Pdf_Printactivity); //标题布局
        // The manager is fetched once with an empty argument; onClick treats a non-null manager as
        // enough to handle button presses.
        if (connectionManager == null) {
            connectionManager = PrinterManager.getInstance("");
        }
        initHeaderView(); //标题视图

        bitmapScaler = new BitmapScaler();
        // Created here so hideProgressDialog has an object to dismiss even before
        // showProgressDialog replaces it.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Does nothing beyond the superclass; the rendered bitmaps stay in the static PrintState lists
     * after the activity goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 复制内容到缓存目录
     * @param context 上下文
     * @param srcUri 源内容的Uri
     * @return 返回复制后的文件或null
     */
    public static File copyContentToCache(Context context, Uri srcUri)
    {
        // A file Uri is returned as a File on its path without copying; a content Uri is copied
        // into the external cache dir; any other scheme, or an IOException while copying, gives
        // null.
        if (srcUri == null) return null;
        File file = null;
        if (srcUri.getScheme().equals(ContentResolver.SCHEME_FILE))
        {
            file = new File(srcUri.getPath());
        }
        else if (srcUri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            ContentResolver resolver = context.getContentResolver();
            // The name is a number plus an extension: the long sum of the current millis and a
            // value from 1000 to 2000, so millis 5000 and a random of 0.5 give 5000 + 1500 =
            // "6500.pdf" for an application/pdf type.
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(srcUri));
            try
            {
                InputStream is = resolver.openInputStream(srcUri);
                File cacheFile = new File(context.getExternalCacheDir().getAbsolutePath(), displayName);
                FileOutputStream fos = new FileOutputStream(cacheFile);
                // copyStream closes both streams itself, so no further close is needed here.
                copyStream(is, fos);
                file = cacheFile;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * Returns the text after the last '/' of the Uri path, so "/document/abc.pdf" gives "abc.pdf";
     * a null Uri or a path with no slash gives null.
     */
    public static String getFileNameFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {

            fileName = path.substring(cut + 1);
        }
        return fileName;
    }


    //显示打印选项对话框
    private void showPrintOptionsDialog() {
        // After print-this the processed bitmaps are counted (printRange prints them), otherwise the
        // raw pages (printAll prints them); the result is kept in pageNumber and caps the last page
        // index in printRange and printAll.
        int count = isPrintThisClick ? PrintState.printBitmaps.size() : PrintState.pageBitmaps.size();
        // Kept so the print threads can cap the end page: with count 4, an end of 9 becomes index
        // 3.
        pageNumber = count;
        LayoutInflater inflater = LayoutInflater.from(this);
        View optionsView = inflater.inflate(R.layout.print_option_dialog_layout, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(optionsView).create();
        startPageEdit = optionsView.findViewById(R.id.startpage);
        endPageEdit = optionsView.findViewById(R.id.endpage);
        // The end page field is prefilled with the total, so an untouched end value prints through
        // the last page; the start page keeps whatever the layout puts there.
        endPageEdit.setText(String.valueOf(count));
        densityEdit = optionsView.findViewById(R.id.denstiy);
        speedEdit = optionsView.findViewById(R.id.speed);
        copiesEdit = optionsView.findViewById(R.id.copies);
        pageNumberText = optionsView.findViewById(R.id.pagenumber);
        pageNumberText.setText(String.valueOf(count));
        Button cancelButton = optionsView.findViewById(R.id.btn_cancel_print_opion);
        Button agreeButton = optionsView.findViewById(R.id.btn_agree_print_opion);
        RadioGroup printTypeGroup = optionsView.findViewById(R.id.radioGroup_print);
        // Recomputed each time the dialog opens from the connected model string: 1 when it
        // contains any listed token, else 0; the print threads use 1 for the label calls with
        // speed and density and 0 for the plain bitmap call.
        PrintState.printerType =(
                SettingActivity.deviceModels.contains("426")
                        || SettingActivity.deviceModels.contains("480")
                        || SettingActivity.deviceModels.contains("BY")
                        || SettingActivity.deviceModels.contains("LTK")
                        || SettingActivity.deviceModels.contains("P1688B")
                        || SettingActivity.deviceModels.contains("Label_printer")
                        || SettingActivity.deviceModels.contains("BY-480BT")
                        ||(SettingActivity.deviceModels.contains("OFFNOVA") && SettingActivity.deviceModels.contains("N-6140"))
                        ||SettingActivity.deviceModels.contains("N-6240BT")) ? 1 : 0;
        // Cancel closes the dialog and starts nothing; the flag set by print-this stays set for
        // the next confirm.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When allNumbers rejects the fields the method returns before dismissing, so the
                // dialog stays open for correction.
                if (!allNumbers(startPageEdit, endPageEdit, densityEdit, speedEdit, copiesEdit)) {
                    return;
                }
                Toast.makeText(PdfPrintActivity.this, R.string.ready_print, Toast.LENGTH_SHORT).show();
                // The flag is set by the print-this button and cleared on this path and when a new
                // file is chosen, so the next confirm after a print-this visit prints the processed
                // printBitmaps, while any other confirm prints every page.
                if(isPrintThisClick){
                    printRange();
                    isPrintThisClick = false;
                } else {
                    printAll();
                }
                alertDialog.dismiss();
            }
        });
        printTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        alertDialog.show();
    }

    //显示印选项对话框2
    private void showHighOptionDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View optionsView = inflater.inflate(R.layout.high_opinion_dialog_layout, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(optionsView).create();
        // Reset on every open, so type 0 applies when the user confirms without touching the type
        // radio group.
        PrintState.pdfType = 0;
        Button cancelButton = optionsView.findViewById(R.id.btn_cancel_high_opion);
        Button agreeButton = optionsView.findViewById(R.id.btn_agree_high_opion);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks in shared state that the layout options were applied.
                PrintState.optionsApplied = true;
                if (PrintState.pdfType == 0) {
                    // With two or more pages, type 0 splits the second page (index 1); with only
                    // one page it falls back to the first page and rotates the pieces instead of
                    // scaling them.
                    if (PrintState.pageBitmaps.size() >= 2) {
                        Bitmap src = PrintState.pageBitmaps.get(1);
                        List<BitmapUtils.PageEntry> pages = BitmapUtils.splitPage(src, 2, 1);
                        // This is the shared list itself, not a copy, so clearing and adding here
                        // changes what printRange and the browse buttons see.
                        List<Bitmap> rotateBitmaps = PrintState.printBitmaps;
                        rotateBitmaps.clear();
                        for (BitmapUtils.PageEntry pageEntry : pages) {
                            if (isRemoveBlankEdge) {
                                Bitmap bitmap = BitmapUtils.trimBlankEdge(pageEntry.bitmap);
                                // Trimmed pieces of a multi-page document are scaled with the 800
                                // by 1200 arguments; untrimmed pieces are added as split.
                                rotateBitmaps.add(bitmapScaler.scale(bitmap, 800, 1200));
                            } else {
                                rotateBitmaps.add(pageEntry.bitmap);
                            }
                        }
                    } else if (PrintState.pageBitmaps.size() >= 1) {
                        Bitmap src = PrintState.pageBitmaps.get(0);
                        List<BitmapUtils.PageEntry> pages = BitmapUtils.splitPage(src, 2, 1);
                        List<Bitmap> rotateBitmaps = PrintState.printBitmaps;
                        rotateBitmaps.clear();
                        for (BitmapUtils.PageEntry pageEntry : pages) {
                            if (isRemoveBlankEdge) {
                                Bitmap bitmap = BitmapUtils.trimBlankEdge(pageEntry.bitmap);
                                // A piece wider than tall is turned 90 degrees: 1200 by 800 gives
                                // a ratio of 1.5, so it is rotated, while 800 by 1200 gives 0.67
                                // and is kept.
                                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                if (ratio > 1.0) {
                                    bitmap = BitmapUtils.rotate(90, bitmap);
                                }
                                rotateBitmaps.add(bitmap);
                            } else {
                                // With edge removal off, every piece is rotated 90 degrees without
                                // the width check.
                                Bitmap rotate = BitmapUtils.rotate(90, pageEntry.bitmap);
                                rotateBitmaps.add(rotate);
                            }
                        }
                    }
                } else if (PrintState.pdfType == 1) {
                    if (PrintState.pageBitmaps.size() >= 1) {
                        Bitmap src = PrintState.pageBitmaps.get(0);
                        // Type 1 always splits the first page, with the arguments 1 and 2 instead
                        // of 2 and 1, then applies the same trim and rotate rules as the one-page
                        // case of type 0.
                        List<BitmapUtils.PageEntry> pages = BitmapUtils.splitPage(src, 1, 2);
                        List<Bitmap> rotateBitmaps = PrintState.printBitmaps;
                        rotateBitmaps.clear();
                        for (BitmapUtils.PageEntry pageEntry : pages) {
                            if (isRemoveBlankEdge) {
                                Bitmap bitmap = BitmapUtils.trimBlankEdge(pageEntry.bitmap);
                                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                if (ratio > 1.0) {
                                    bitmap = BitmapUtils.rotate(90, bitmap);
                                }
                                rotateBitmaps.add(bitmap);
                            } else {
                                Bitmap rotate = BitmapUtils.rotate(90, pageEntry.bitmap);
                                rotateBitmaps.add(rotate);
                            }
                        }
                    }
                } else if (PrintState.pdfType == 2) {
                    if (PrintState.pageBitmaps.size() >= 1) {
                        Bitmap src = PrintState.pageBitmaps.get(0);
                        // Type 2 keeps the first page as one piece, trims it and converts it to
                        // monochrome; with edge removal off nothing is added, so printBitmaps
                        // stays empty.
                        List<BitmapUtils.PageEntry> pages = BitmapUtils.splitPage(src, 1, 1);
                        List<Bitmap> rotateBitmaps = PrintState.printBitmaps;
                        rotateBitmaps.clear();
                        for (BitmapUtils.PageEntry pageEntry : pages) {
                            if (isRemoveBlankEdge) {
                                Bitmap bitmap = BitmapUtils.trimBlankEdge(pageEntry.bitmap);
                                Bitmap monoBitmap = BitmapUtils.toMonochrome(bitmap);
                                rotateBitmaps.add(monoBitmap);
                            }
                        }
                    }
                }
                alertDialog.dismiss();
                // Dismisses whichever progress dialog is current; this dialog shows no spinner of
                // its own.
                progressDialog.dismiss();
                // With no pieces the preview, page label and button listeners stay as they were.
                if (PrintState.printBitmaps.isEmpty()) {
                    return;
                }
                // Shows the first piece and switches the counters to pieces, so the label reads
                // "1/2" for a page split in two.
                pageImageView.setImageBitmap(PrintState.printBitmaps.get(0));
                pageCountText.setText("1/" + PrintState.printBitmaps.size());
                pageCount = PrintState.printBitmaps.size();
                currentCount = 0;

                // From here on the previous and next buttons browse PrintState.printBitmaps
                // instead of the page previews, because these listeners replace the activity's own
                // onClick for both buttons until the next file is chosen.
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stepping back from the first piece makes the index -1, which clamps to 0
                        // and keeps the label at "1/" and the total.
                        --currentCount;
                        if (currentCount <= 0) {
                            currentCount = 0;
                            showPrintImage(currentCount);
                            pageCountText.setText("1/" + pageCount);
                        } else {
                            showPrintImage(currentCount);
                            pageCountText.setText((currentCount + 1) + "/" + pageCount);
                        }
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clamps at the last piece: with 2 pieces, index 1 becomes 2, which is
                        // reset to 1 and the label stays "2/2".
                        ++currentCount;
                        if (currentCount >= pageCount) {
                            currentCount = pageCount - 1;
                            showPrintImage(currentCount);
                            pageCountText.setText((currentCount + 1) + "/" + pageCount);
                        } else {
                            showPrintImage(currentCount);
                            pageCountText.setText((currentCount + 1) + "/" + pageCount);
                        }
                    }
                });
            }
        });

        // The three radio ids map to types 0, 1 and 2; any other id returns early and leaves the
        // type last stored.
        RadioGroup pdfTypeGroup = optionsView.findViewById(R.id.radioGroup_gender);
        pdfTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int pdfType;
                switch (checkedId) {
                    case R.id.radioButton_FEDEX:
                        pdfType = 0;
                        break;
                    case R.id.radioButton_UPS:
                        pdfType = 1;
                        break;
                    case R.id.radioButton_LAZADA:
                        pdfType = 2;
                        break;
                    default:
                        return;
                }
                PrintState.pdfType = pdfType;
            }
        });
        // Toggles only the activity field, so the choice also affects printAll later; an id
        // matching neither case leaves it unchanged.
        RadioGroup blankedge = optionsView.findViewById(R.id.blankedge);
        blankedge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.disableblankedge:
                        isRemoveBlankEdge = false;
                        break;
                    case R.id.enableblankedge:
                        isRemoveBlankEdge = true;
                        break;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Both back controls in the header call finish(), and the status label connectedView gets
     * getStatusText() when the activity is created.
     */
    private void initHeaderView() {
        bindLeftText(headerLayout, getString(R.string.back), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bindLeftImage(headerLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        connectedView.setText(getStatusText());
        bindCenterTitle(headerLayout, getString(R.string.headview_PdfPrint));
    }

    /**
     * Prints PrintState.printBitmaps on a new thread using the option dialog's fields; nothing is
     * sent unless SettingActivity.connected is true and the isPrinting flag is clear when the
     * method is called.
     */
    private void printRange() {
        if (!isPrinting) {
            showProgressDialog();
            labelPrinter = new LabelPrinter(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isPrinting = true;
                    if (SettingActivity.connected) {
                        if (PrintState.printBitmaps != null) {
                            // These fields come from the print-options dialog, whose confirm
                            // checked that they hold integers.
                            int copies = Integer.parseInt(copiesEdit.getText().toString());
                            int density = Integer.parseInt(densityEdit.getText().toString());
                            int speed = Integer.parseInt(speedEdit.getText().toString());
                            // The fields hold 1-based page numbers; each is made 0-based and
                            // raised to 0 when it falls below, so a start of "0" gives -1 and then
                            // 0.
                            int startIndex = Integer.parseInt(startPageEdit.getText().toString()) - 1;
                            if (startIndex <= 0) {
                                startIndex = 0;
                            }
                            int tempEndIndex = Integer.parseInt(endPageEdit.getText().toString()) - 1;
                            if (tempEndIndex <= 0) {
                                tempEndIndex = 0;
                            }
                            int endIndex;
                            // The end is capped at pageNumber - 1: an end of "5" with 3 pieces
                            // gives 4, which is cut to 2, so indexes 0 to 2 print.
                            if (tempEndIndex >= (pageNumber - 1)) {
                                endIndex = pageNumber - 1;
                            } else {
                                endIndex = tempEndIndex;
                            }
                            jobBitmaps.clear();
                            // Copies the first pageNumber pieces, which is the count the options
                            // dialog read from printBitmaps after the print-this button.
                            for (int i = 0; i < pageNumber; i++) {
                                jobBitmaps.add(PrintState.printBitmaps.get(i));
                                Log.e(TAG, "tempList.size= " + jobBitmaps.size());
                            }
                            // Every copy sends the whole range in order, so 2 copies of pages 1 to
                            // 3 print 1, 2, 3, 1, 2, 3; a start after the end sends nothing.
                            for (int j = 0; j < copies; j++) {
                                for (int i = startIndex; i <= endIndex; i++) {

                                    if (PrintState.printerType == 1) {
                                        if (PrintState.pdfType == 0) {
                                            // Label printers get 175 as the third argument for
                                            // type 0 and 110 for the other types, together with
                                            // the user's speed and density.
                                            labelPrinter.printLabel(PrintState.ResourceCleaner.getBeeprtPrinter(), jobBitmaps.get(i), 175, speed,density);
                                        } else {
                                            labelPrinter.printLabel(PrintState.ResourceCleaner.getBeeprtPrinter(), jobBitmaps.get(i), 110, speed,density);
                                        }
                                        Log.e(TAG, "pl.labelTspl printerType == 0x01");
                                    } else {
                                        labelPrinter.printBitmap(PrintState.ResourceCleaner.getLegacyPrinter(), jobBitmaps.get(i));
                                        Log.e(TAG, "pl.labelTspl printerType == 0x00");
                                    }
                                }
                                Log.e(TAG, "printerType === " + PrintState.printerType);
                            }
                            // The dialog is a view, so it is dismissed on the UI thread rather
                            // than from this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                }
                            });
                        }

                    }
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared only after the job loop ends, so a new print cannot start while
                    // pages are still being sent.
                    isPrinting = false;
                }
            }).start();


        }
    }

    /**
     * Prints the rendered pages on a new thread over the chosen range, with the same parsing,
     * clamping and copy loop as printRange and the same guards on connection and the isPrinting
     * flag.
     */
    private void printAll() {
        if (!isPrinting) {
            showProgressDialog();
            labelPrinter = new LabelPrinter(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isPrinting = true;
                    if (SettingActivity.connected) {
                        // printBitmaps is emptied first, then refilled only when edge removal is
                        // on, with every page trimmed and scaled with the 800 by 1200 arguments.
                        PrintState.printBitmaps.clear();
                        if (isRemoveBlankEdge) {
                            for (int i = 0; i < PrintState.pageBitmaps.size(); i++) {
                                Bitmap bitmap = PrintState.pageBitmaps.get(i);
                                Bitmap trimmed = BitmapUtils.trimBlankEdge(bitmap);
                                PrintState.printBitmaps.add(bitmapScaler.scale(trimmed, 800, 1200));
                            }
                        }

                        if (PrintState.printBitmaps != null) {
                            int copies = Integer.parseInt(copiesEdit.getText().toString());
                            int density = Integer.parseInt(densityEdit.getText().toString());
                            int speed = Integer.parseInt(speedEdit.getText().toString());
                            int startIndex = Integer.parseInt(startPageEdit.getText().toString()) - 1;
                            if (startIndex <= 0) {
                                startIndex = 0;
                            }
                            int tempEndIndex = Integer.parseInt(endPageEdit.getText().toString()) - 1;
                            if (tempEndIndex <= 0) {
                                tempEndIndex = 0;
                            }
                            int endIndex;
                            if (tempEndIndex >= (pageNumber - 1)) {
                                endIndex = pageNumber - 1;
                            } else {
                                endIndex = tempEndIndex;
                            }
                            jobBitmaps.clear();
                            // The job list is filled from pageBitmaps, one entry per rendered
                            // page, and pageNumber from the options dialog bounds the indexes read
                            // from it.
                            for (int i = 0; i < PrintState.pageBitmaps.size(); i++) {
                                jobBitmaps.add(PrintState.pageBitmaps.get(i));
                                Log.e(TAG, "tempList.size= " + jobBitmaps.size());
                            }
                            for (int j = 0; j < copies; j++) {
                                for (int i = startIndex; i <= endIndex; i++) {

                                    if (PrintState.printerType == 1) {
                                        // Label printers use printLabelFast with 175 here for
                                        // every layout type; other printers get the plain bitmap
                                        // call.
                                        labelPrinter.printLabelFast(PrintState.ResourceCleaner.getBeeprtPrinter(), jobBitmaps.get(i), 175, speed,density);
                                        Log.e(TAG, "pl.labelTspl printerType == 0x01");
                                    } else {
                                        labelPrinter.printBitmap(PrintState.ResourceCleaner.getLegacyPrinter(), jobBitmaps.get(i));
                                        Log.e(TAG, "pl.labelTspl printerType == 0x00");
                                    }
                                }
                                Log.e(TAG, "printerType === " + PrintState.printerType);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                }
                            });
                        }

                    }
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isPrinting = false;
                }
            }).start();


        }
    }

    /**
     * Copies through a 2048-byte buffer and returns the number of bytes copied: a 5000-byte stream
     * reads 2048, 2048 and 904 bytes for a count of 5000.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {

        int BUFFER_SIZE = 2048;
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            // Flushing before close pushes out the last partial buffer held by the
            // BufferedOutputStream.
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

    /**
     * Copies the Uri's content into the app's internal files dir under the Uri's last path segment
     * and returns that file's path; a Uri with no usable segment gives null.
     */
    public String getPathFromUriCopy(Context context, Uri uri) {
        final String cacheDir = context.getFilesDir().toString();
        String filename = getFileNameFromUri(uri);
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(cacheDir + File.separator + filename);
            writeUriToFile(context, uri, file);
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Reads the "_data" column of the first row the query returns; a null cursor or an empty
     * result gives null, and the cursor is closed in every case.
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Log.e(TAG, "getDataColumn: cursor" + cursor);
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
            // "_data" column.
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the Uri's content into the given file; a null input stream returns before the file is
     * created, and any exception is printed and not passed on.
     */
    public void writeUriToFile(Context context,Uri uri, File file) {
        InputStream input = null;
        OutputStream output = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            input = resolver.openInputStream(uri);
            if (input == null)
                return;
            output = new FileOutputStream(file);
            copyStream(input, output);
            input.close();
            output.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the authority of the Downloads document provider.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());

    }

    /**
     * Returns a readable file path for the picked Uri, reading it straight from the Uri when
     * possible and otherwise copying the content into app storage and returning the copy's path;
     * null means no path could be found.
     */
    public String getFilePath(Context context, Uri uri) {
        String path = null;

        boolean sdKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (sdKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:Download/a.pdf" splits into "primary" and
                // "Download/a.pdf", giving the external storage dir plus "/Download/a.pdf"; any
                // other volume falls through and returns null.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    //外部存储设备的URI
                    return Environment.getExternalStorageDirectory() + "/" + split[1];

                }
            } else if (isDownloadsDocument(uri)) {
                //下载表面面板的URI
                Log.e(TAG, "isDownloadsDocument***" + uri.toString());
                final String id = DocumentsContract.getDocumentId(uri);
                // Ids starting with "raw:" already carry a file path after the prefix, which is
                // returned directly.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Before Android O the id is read as a number and appended to the public
                    // downloads Uri so the "_data" column can be queried; a non-numeric id makes
                    // Long.valueOf throw NumberFormatException.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    path = getDataColumn(context, contentUri, null, null);
                } else {
                    // From Android O on, downloads are copied into the external cache instead of
                    // being looked up.
                    File file = PdfPrintActivity.copyContentToCache(context, uri);
                    return file == null ? null : file.getPath();
                }

            } else if (isMediaDocument(uri)) {
                //多媒体体外观的URI
                Log.e(TAG, "isMediaDocument***" + uri.toString());
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Log.e(TAG, "getPath: type = " + type);
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                // Media documents are copied into the external cache, and the path of the copy is
                // returned.
                File file = PdfPrintActivity.copyContentToCache(context, uri);
                return file == null ? null : file.getPath();
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {//MediaStore（and general）
            //如果是内容类型的Uri，则使用普通方法处理
            Log.e(TAG, "content***" + uri.toString());
            // On Android N and later generic content Uris are copied into the files dir; earlier
            // versions query the "_data" column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = getPathFromUriCopy(context, uri);
            } else {
                path = getDataColumn(context, uri, null, null);
            }


        } else if ("file".equalsIgnoreCase(uri.getScheme())) {//File
            Log.e(TAG, "file***" + uri.toString());
            // A file Uri without a path returns its full string form; otherwise its path is used.
            if (uri.getPath() == null) {
                return uri.toString();
            }
            path = uri.getPath();//如果是file类型的Uri，直接获取文件路径

        }
        return path;
        //返回一个绝对的文件路径
    }

    public boolean isExternalStorageDocument(Uri uri) {
        //外部存储设备
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Dismisses the dialog currently in the field, which is the one showProgressDialog most
     * recently created.
     */
    public void hideProgressDialog() {
        progressDialog.dismiss();


    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Creates a fresh dialog on every call and replaces the field; it can be cancelled with back
     * but not by touching outside it.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.sending));
        progressDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code; results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver resolver = this.getContentResolver();
            String type = resolver.getType(uri);
            Log.e(TAG, "onActivityResult: fileType = " + type);
            // Only an exact "application/pdf" type from the resolver is accepted; any other or
            // missing type shows a toast and keeps the old state.
            if (type==null||!type.equals("application/pdf")) {
                Toast.makeText(this, R.string.choose_pdf, Toast.LENGTH_LONG).show();
                return;
            }if (uri != null) {
                Log.e(TAG, "onActivityResult: uri = " + uri.toString());
                Toast.makeText(this, uri.toString(), Toast.LENGTH_SHORT).show();
            } else {
                Log.e(TAG, "onActivityResult: Uri is null");
                Toast.makeText(this, "Uri is null", Toast.LENGTH_SHORT).show();
            }
            if (uri != null) {
                path = getFilePath(this, uri);
                Log.e(TAG, "onActivityResult: path============: " + path);
            } else {
                Toast.makeText(this, R.string.path_is_empty, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "path is null");
            }
            // Without a path the placeholder image is shown and print and browse keep refusing,
            // since they check path.
            if (path == null) {
                Toast.makeText(this, R.string.path_is_empty, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "path = null");
                pageImageView.setImageResource(R.drawable.printpdf2);
            } else {
                Log.e(TAG, path);
                try {
                    // A MuPDFCore that fails to open is treated as null, and the method returns
                    // with pageBitmaps still empty from the choose-file click.
                    core = new MuPDFCore(this, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    core = null;
                }
                if (core == null) {
                    Log.e(TAG, "core is null");
                    return;
                }
                pageCount = core.countPages();
                PrintState.pageBitmaps.clear();
                for (int i = 0; i < pageCount; i++) {
                    PointF size = core.getPageSize(i);
                    float pageW = size.x;
                    float pageH = size.y;
                    // Pages are rendered 1600 wide with a height kept to the page ratio in integer
                    // arithmetic: a 612 by 792 page gives 1600 * 792 / 612 = 2070 after
                    // truncation.
                    int width = 1600;
                    int height = width * (int) pageH / (int) pageW;

                    Log.d(TAG, "onActivityResult: PdfPrintActivity.java showImage() pageW:" + pageW + "  pageH:" + pageH);
                    // Each page is drawn in full and added in page order, so pageBitmaps index i
                    // matches PDF page i.
                    Bitmap bitmap = core.drawPage(i, width, height, 0, 0, width, height);
                    pageImageView.setImageBitmap(bitmap);
                    PrintState.pageBitmaps.add(bitmap);
                }
                Log.i(TAG, "onActivityResult: PdfPrintActivity.java onActivityResult() pageCount:" + pageCount);
                // Browsing starts at the last page, so the label first reads "N/N".
                currentCount = pageCount - 1;
                Log.i(TAG, "onActivityResult: PdfPrintActivity.java onActivityResult() currentCount:" + currentCount);
                showImage(currentCount);
                pageCountText.setText(pageCount + "/" + pageCount);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The switch runs when a printer manager exists or SettingActivity reports a connection;
        // otherwise every button only shows the not-connected toast.
        if (connectionManager != null || SettingActivity.connected) {
            switch (v.getId()) {
                case R.id.btn_choose_pdf_file:
                    PrintState.printBitmaps.clear();
                    PrintState.pageBitmaps.clear();
                    // The buttons browse, and print prints, the pages again, not the cleared pieces.
                    previousButton.setOnClickListener(this);
                    nextButton.setOnClickListener(this);
                    isPrintThisClick = false;
                    // Opens the system picker for openable PDF content; the result arrives in
                    // onActivityResult with request code 1.
                    Intent intentPdf = new Intent(Intent.ACTION_GET_CONTENT);
                    intentPdf.setType("application/pdf");
                    intentPdf.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intentPdf, 1);
                    break;
                case R.id.btn_printpdf:
                    // Printing needs both a connection and a chosen file; the options dialog then
                    // calls printAll because the print-this flag is false here unless set earlier.
                    if (SettingActivity.connected) {
                        if (path == null) {
                            Toast.makeText(this, R.string.to_select_pdf, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i(TAG, "abc at PdfPrintActivity.java onClick() case R.id.btn_printpdf: pdf文件共有 " + pageCount + "页");
                            showPrintOptionsDialog();
                        }

                    } else {
                        Toast.makeText(this, R.string.connect_print, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_pre:
                    if (path == null) {
                        Toast.makeText(this, R.string.to_select_pdf, Toast.LENGTH_SHORT).show();
                    } else {
                        // Stepping back from page 0 gives -1, which clamps to 0 and shows "1/"
                        // with the total.
                        --currentCount;
                        if (currentCount <= 0) {
                            currentCount = 0;
                            showImage(currentCount);
                            pageCountText.setText(1 + "/" + pageCount);
                        } else {
                            showImage(currentCount);
                            pageCountText.setText((currentCount + 1) + "/" + pageCount);
                        }
                    }
                    break;
                case R.id.btn_next:
                    if (path == null) {
                        Toast.makeText(this, R.string.to_select_pdf, Toast.LENGTH_SHORT).show();
                    } else {
                        ++currentCount;
                        // Stepping past the last page clamps to pageCount - 1; core.countPages()
                        // is the number pageCount was set from, so the label reads "N/N".
                        if (currentCount >= pageCount) {
                            currentCount = pageCount - 1;
                            showImage(currentCount);
                            pageCountText.setText(core.countPages() + "/" + pageCount);
                        } else {
                            showImage(currentCount);
                            pageCountText.setText((currentCount + 1) + "/" + pageCount);
                        }
                    }
                    break;
                case R.id.btn_printthis:
                    // This button does not print by itself: it sets the flag and opens the layout
                    // dialog that builds PrintState.printBitmaps for the following print-options
                    // confirm.
                    if (SettingActivity.connected) {
                        if (path == null) {
                            Toast.makeText(this, R.string.to_select_pdf, Toast.LENGTH_SHORT).show();
                        } else {
                            isPrintThisClick = true;
                            showHighOptionDialog();
                        }
                    } else {
                        Toast.makeText(this,R.string.connect_print,Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        } else {
            Toast.makeText(this, getString(R.string.no_connected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the disconnected state is written here; a connected label is left as set when the
        // header was built.
        if (!SettingActivity.connected) {
            connectedView.setText(R.string.off_line);
        }
    }
}
