/*
 * Sends a teaching resource to the screen that can show it, and reshapes a book's resource list
 * for display. Both jumpToMedia overloads switch on the resource's type string, fill an Intent
 * with extras such as resId, title, url or documentId, and start the chosen activity; a few types
 * show a toast instead. filterResource replaces a book's resource list with the items that match a
 * filter. addPhotoGroup then appends one synthetic entry per non-empty book group. The "group"
 * entries it builds carry a PhotoModel list, which the EduResource overload of jumpToMedia passes
 * on as urlList.
 */
package com.mireto.teacher.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.ExoJyplayerActivity;
import com.mireto.teacher.activity.HomeWorkReadActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.VoicePlayActivity;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.BookGroup;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.entity.WYTResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用类
 */
public class TeachUtil {
  /**
   * Picks the target from resource.getType(). The type must not be null, because a switch on a
   * null String throws NullPointerException. Every launched intent gets FLAG_ACTIVITY_NEW_TASK,
   * which Android requires when the Context is not an Activity. Unknown types fall to default,
   * which opens DOCActivity only when a document id is present and otherwise does nothing.
   */
  public static void jumpToMedia(Context mContext, EduResource resource) {
    String type = resource.getType();
    String resId = resource.getId();
    Intent intent = new Intent();
    switch (type) {
      case "read":
        // Only resId and title go with this type; no url or path is passed.
        intent.setClass(mContext, TeachActivity.class);
        intent.putExtra("fragment", "DianDuFragment");
        intent.putExtra("resId", resId);
        intent.putExtra("title", resource.getOrigName());
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case "ppt":
        // A document id takes priority and the full path is used only when no id is set. With
        // neither, the tap does nothing and shows no message.
        if (!TextUtils.isEmpty(resource.getBosDocId())) {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        } else if (!TextUtils.isEmpty(resource.getFullPath())) {
          // The full path is appended unencoded as the src query parameter of a fixed online
          // viewer address, and WordActivity receives the whole string as its url extra.
          String url = "http://view.officeapps.live.com/op/view.aspx?src=" + resource.getFullPath();
          intent.setClass(mContext, WordActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("url", url);
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "image":
        // A single image passes one url. The "group" case below reaches the same fragment with a
        // urlList instead.
        intent.setClass(mContext, TeachActivity.class);
        intent.putExtra("fragment", "PhotoViewFragment");
        intent.putExtra("resId", resId);
        intent.putExtra("url", resource.getFullPath());
        intent.putExtra("title", resource.getOrigName());
        intent.putExtra("type", type);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case "flash":
        // Flash is never opened on the device; the toast tells the user that mobile cannot play
        // animations and to use the web instead.
        ToastUtil.showShortToast("移动端不支持动画播放，请使用web端观看");
        break;
      case "video":
        // The first player is chosen when its video id is set; the second is tried only when that
        // id is missing, and the file's own player only when neither vendor id is set.
        if (resource.getVendorResource() != null && !TextUtils.isEmpty(resource.getVendorResource().getVideoId())) {
          // newIntent returns a new Intent that replaces the empty one created above, so resId,
          // title and the flag are added to it after the call.
          intent = PolyvPlayerActivity.newIntent(mContext,
              PolyvPlayerActivity.PlayMode.portrait, resource.getVendorResource().getVideoId());
          intent.putExtra("resId", resId);
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }else if(resource.getGlVendorResource() != null && !TextUtils.isEmpty(resource.getGlVendorResource().getId())){
          WYTResource wytResource = resource.getGlVendorResource();
          // This player gets its own keys vkid, vkname and name, and receives no resId or title.
          intent.setClass(mContext, ExoJyplayerActivity.class);
          intent.putExtra("vkid", wytResource.getId());
          intent.putExtra("vkname", wytResource.getVkname());
          intent.putExtra("name", wytResource.getName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        } else if (!TextUtils.isEmpty(resource.getFullPath())) {
          // The last fallback plays the raw file path inside HomeWorkReadActivity, selected
          // through the "fragment" extra.
          intent.setClass(mContext, HomeWorkReadActivity.class);
          intent.putExtra("fragment", "VideoPlayFragment");
          intent.putExtra("url", resource.getFullPath());
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "sound":
        // Without a path, a sound resource opens nothing and shows no message.
        if (!TextUtils.isEmpty(resource.getFullPath())) {
          intent.setClass(mContext, VoicePlayActivity.class);
          intent.putExtra("url", resource.getFullPath());
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "url":
        // Unlike ppt, the full path is passed as is and is not checked for emptiness first.
        intent.setClass(mContext, WordActivity.class);
        intent.putExtra("resId", resId);
        intent.putExtra("url", resource.getFullPath());
        intent.putExtra("title", resource.getOrigName());
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case "pdf":
        // pdf is the only document type that tells the user when no document id exists; the toast
        // says the resource is not supported yet.
        if (TextUtils.isEmpty(resource.getBosDocId())) {
          ToastUtil.showShortToast("暂不支持该资源");
        } else {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "word":
        // Same as the first ppt branch but with no path fallback, so a word file without a
        // document id does nothing.
        if (!TextUtils.isEmpty(resource.getBosDocId())) {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "group":
        intent.setClass(mContext, TeachActivity.class);
        intent.putExtra("fragment", "PhotoViewFragment");
        intent.putExtra("resId", resId);
        // The cast is needed because putExtra takes a Serializable here, and it throws
        // ClassCastException at runtime if the list's class is not Serializable. Entries of this
        // type are built by addPhotoGroup.
        intent.putExtra("urlList", (Serializable) resource.getUrlList());
        intent.putExtra("title", resource.getOrigName());
        intent.putExtra("type", type);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      default:
        // Composite types such as "pptgroup" built by addPhotoGroup also land here, because no
        // case matches them.
        if (!TextUtils.isEmpty(resource.getBosDocId())) {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
    }
  }


  /**
   * Mirrors the EduResource overload branch for branch, with the same non-null type requirement,
   * except that it has no "group" case, so that type falls to default here.
   */
  public static void jumpToMedia(Context mContext, EduChildResource resource) {
    String type = resource.getType();
    String resId = resource.getId();
    Intent intent = new Intent();
    switch (type) {
      case "read":
        intent.setClass(mContext, TeachActivity.class);
        intent.putExtra("fragment", "DianDuFragment");
        intent.putExtra("resId", resId);
        intent.putExtra("title", resource.getOrigName());
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case "ppt":
        if (!TextUtils.isEmpty(resource.getBosDocId())) {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        } else if (!TextUtils.isEmpty(resource.getFullPath())) {
          // Same viewer address built from the child's full path as in the other overload.
          String url = "http://view.officeapps.live.com/op/view.aspx?src=" + resource.getFullPath();
          intent.setClass(mContext, WordActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("url", url);
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "image":
        intent.setClass(mContext, TeachActivity.class);
        intent.putExtra("fragment", "PhotoViewFragment");
        intent.putExtra("resId", resId);
        intent.putExtra("url", resource.getFullPath());
        intent.putExtra("title", resource.getOrigName());
        intent.putExtra("type", type);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case "flash":
        ToastUtil.showShortToast("移动端不支持动画播放，请使用web端观看");
        break;
      case "video":
        // Same three-step player choice as the other overload: vendor video id first, then the
        // second vendor id, then the file path.
        if (resource.getVendorResource() != null && !TextUtils.isEmpty(resource.getVendorResource().getVideoId())) {
          intent = PolyvPlayerActivity.newIntent(mContext,
              PolyvPlayerActivity.PlayMode.portrait, resource.getVendorResource().getVideoId());
          intent.putExtra("resId", resId);
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }else if(resource.getGlVendorResource() != null && !TextUtils.isEmpty(resource.getGlVendorResource().getId())){
          WYTResource wytResource = resource.getGlVendorResource();
          intent.setClass(mContext, ExoJyplayerActivity.class);
          intent.putExtra("vkid", wytResource.getId());
          intent.putExtra("vkname", wytResource.getVkname());
          intent.putExtra("name", wytResource.getName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        } else if (!TextUtils.isEmpty(resource.getFullPath())) {
          intent.setClass(mContext, HomeWorkReadActivity.class);
          intent.putExtra("fragment", "VideoPlayFragment");
          intent.putExtra("url", resource.getFullPath());
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "sound":
        if (!TextUtils.isEmpty(resource.getFullPath())) {
          intent.setClass(mContext, VoicePlayActivity.class);
          intent.putExtra("url", resource.getFullPath());
          intent.putExtra("title", resource.getOrigName());
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "url":
        intent.setClass(mContext, WordActivity.class);
        intent.putExtra("resId", resId);
        intent.putExtra("url", resource.getFullPath());
        intent.putExtra("title", resource.getOrigName());
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case "pdf":
        // With no document id, a child pdf shows the same not-supported toast instead of opening
        // anything.
        if (TextUtils.isEmpty(resource.getBosDocId())) {
          ToastUtil.showShortToast("暂不支持该资源");
        } else {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      case "word":
        if (!TextUtils.isEmpty(resource.getBosDocId())) {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
      default:
        // Any type not listed, including "group", opens DOCActivity only when a document id is
        // set.
        if (!TextUtils.isEmpty(resource.getBosDocId())) {
          intent.setClass(mContext, DOCActivity.class);
          intent.putExtra("resId", resId);
          intent.putExtra("documentId", resource.getBosDocId());
          intent.putExtra("title", resource.getOrigName());
          intent.putExtra("type", type);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
        break;
    }
  }

  /**
   * 资源分类
   */
  public static void filterResource(BookContent book, String filter) {
    // Builds a fresh list and sets it on the book, so a null resource list ends as an empty list
    // rather than null. Example with types [read, video, ppt, flash]: filter "" keeps read, video
    // and ppt; "other" keeps only ppt; "video" keeps only video.
    List<EduResource> resources = new ArrayList<>();
    if (book.getResources() != null) {
      for (EduResource res : book.getResources()) {
        // TextUtils.equals treats two nulls as equal and null against a string as unequal. A
        // resource with a null type therefore survives the empty and "other" filters, but never an
        // exact-type filter.
        if (TextUtils.isEmpty(filter)) {
          if (!TextUtils.equals(res.getType(), "flash")) {
            resources.add(res);
          }
        } else if (TextUtils.equals(filter, "other")) {
          if (!TextUtils.equals(res.getType(), "read")
              && !TextUtils.equals(res.getType(), "video")
              && !TextUtils.equals(res.getType(), "flash")) {
            resources.add(res);
          }
        } else if (TextUtils.equals(res.getType(), filter)) {
          resources.add(res);
        }
      }
    }
    book.setResources(resources);
  }

  /**
   * 整合成组
   */
  public static void addPhotoGroup(BookContent book, String filter) {
    // Adds to the list the book already holds rather than to a new one. A null list is replaced so
    // the book ends with a non-null list once it is set back at the end.
    List<EduResource> resources = book.getResources();
    if (resources == null) resources = new ArrayList<>();
    List<BookGroup> groups = book.getGroups();
    if (groups != null) {
      for (BookGroup group : groups) {
        List<EduResource> resList = group.getItems();
        // Null or empty item lists are skipped, which also keeps resList.get(0) below from
        // throwing.
        if(resList!=null && !resList.isEmpty()){
          // Three filter modes follow: "other", any other non-empty value, and empty. Each decides
          // which group types become entries.
          if(TextUtils.equals(filter,"other")){
            if(TextUtils.equals(group.getGroupType(),"image")){
              // An image group becomes one entry of type "group" holding a PhotoModel (id, full
              // path) per item. jumpToMedia sends that list to PhotoViewFragment as urlList.
              List<PhotoModel> urlList = new ArrayList<>();
              for (EduResource child : resList) {
                urlList.add(new PhotoModel(child.getId(), child.getFullPath()));
              }
              EduResource resource = new EduResource();
              // The entry borrows the first item's id, and the group name becomes its title.
              resource.setId(resList.get(0).getId());
              resource.setOrigName(group.getGroupName());
              resource.setUrlList(urlList);
              resource.setType("group");
              resources.add(resource);
            }else if(!TextUtils.equals(group.getGroupType(),"flash")
                && !TextUtils.equals(group.getGroupType(),"read")
                && !TextUtils.equals(group.getGroupType(),"video")){
              // Each item is copied field by field into a child resource, so the entry carries
              // everything jumpToMedia's EduChildResource overload reads.
              List<EduChildResource> childList = new ArrayList<>();
              EduResource resource = new EduResource();
              for (EduResource res : resList) {
                EduChildResource child = new EduChildResource();
                child.setId(res.getId());
                child.setFullPath(res.getFullPath());
                child.setBosDocId(res.getBosDocId());
                child.setExt(res.getExt());
                child.setGlVendorResource(res.getGlVendorResource());
                child.setVendorResource(res.getVendorResource());
                child.setOrigName(res.getOrigName());
                child.setType(res.getType());
                childList.add(child);
                // setType runs on every pass, so the last item's type wins: items typed ppt then
                // word give "wordgroup".
                resource.setType(res.getType() + "group");
              }
              resource.setId(resList.get(0).getId());
              resource.setOrigName(group.getGroupName());
              resource.setChildResource(childList);
              resources.add(resource);
            }
          }else if (!TextUtils.isEmpty(filter)) {
            // Under a specific filter, only groups whose type equals it are kept. Even an image
            // group becomes a child-list entry here, not a photo group.
            if(TextUtils.equals(group.getGroupType(),filter)){
              List<EduChildResource> childList = new ArrayList<>();
              EduResource resource = new EduResource();
              for (EduResource res : resList) {
                EduChildResource child = new EduChildResource();
                child.setId(res.getId());
                child.setFullPath(res.getFullPath());
                child.setBosDocId(res.getBosDocId());
                child.setExt(res.getExt());
                child.setGlVendorResource(res.getGlVendorResource());
                child.setVendorResource(res.getVendorResource());
                child.setOrigName(res.getOrigName());
                child.setType(res.getType());
                childList.add(child);
                // As above, the last item's type plus "group" becomes the entry's type.
                resource.setType(res.getType() + "group");
              }
              resource.setId(resList.get(0).getId());
              resource.setOrigName(group.getGroupName());
              resource.setChildResource(childList);
              resources.add(resource);
            }
          }else if(TextUtils.equals(group.getGroupType(),"image")){
            List<PhotoModel> urlList = new ArrayList<>();
            for (EduResource child : resList) {
              urlList.add(new PhotoModel(child.getId(), child.getFullPath()));
            }
            EduResource resource = new EduResource();
            resource.setId(resList.get(0).getId());
            resource.setOrigName(group.getGroupName());
            resource.setUrlList(urlList);
            resource.setType("group");
            resources.add(resource);
          }else if(!TextUtils.equals(group.getGroupType(),"flash")){
            List<EduChildResource> childList = new ArrayList<>();
            EduResource resource = new EduResource();
            for (EduResource res : resList) {
              EduChildResource child = new EduChildResource();
              child.setId(res.getId());
              child.setFullPath(res.getFullPath());
              child.setBosDocId(res.getBosDocId());
              child.setExt(res.getExt());
              child.setGlVendorResource(res.getGlVendorResource());
              child.setVendorResource(res.getVendorResource());
              child.setOrigName(res.getOrigName());
              child.setType(res.getType());
              childList.add(child);
              // The last item again decides the composite type, for example a single video item
              // gives "videogroup".
              resource.setType(res.getType() + "group");
            }
            resource.setId(resList.get(0).getId());
            resource.setOrigName(group.getGroupName());
            resource.setChildResource(childList);
            resources.add(resource);
          }
        }
      }
    }

    // Setting the list back matters when it was newly created above; otherwise it is the same list
    // the book already held.
    book.setResources(resources);
  }
}
