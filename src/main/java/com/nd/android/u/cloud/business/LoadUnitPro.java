/*
 * Builds the contact tree on demand. Each load method fetches child records from a remote service
 * through OapComFactory, making up to COUNT attempts. It wraps each record in a TreeNode one level
 * below the given parent, links parent and child both ways, and registers the child in
 * TreeNodeCacheManager. User records also go into UserCacheManager, keyed by fid. Most loaders
 * then mark the parent as loaded (isLoadService 1, alreadyRead true), usually in a finally block
 * so this happens even after a failed fetch. loadClassVirtualNode must build the student group
 * before the guardian group, because the guardians come from the student records.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.cache.ClassRelationCache;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.List;

public class LoadUnitPro {
    /**
     * Eagerly created single shared instance; the constructor is private, so this and getInstance
     * are the only ways to reach it.
     */
    public static LoadUnitPro instance = new LoadUnitPro();
    /**
     * Total attempts per remote call, counting the first try. Attempt indexes run 0, 1, 2, and
     * only a failure at index 2 (COUNT - 1) is rethrown.
     */
    public static final int COUNT = 3;
    private LoadUnitPro() {
        
    }
    private static final String TAG = "LoadUnitPro";
    
    public static LoadUnitPro getInstance() {
        return instance;
    }
    
    /**
     * Adds the node's unit's departments, then its sub-units, as children of parentTreeNode. The
     * departments are fetched with -1 as the department id. If all three attempts of either fetch
     * fail, the HttpException propagates, but children added before that stay attached.
     */
    public void loadUnit(TreeNode parentTreeNode) throws HttpException {
        try {
            Node node = parentTreeNode.getNode();
            List<OapDepart> deptList = new ArrayList<OapDepart>();
            
            // Retry loop: a success breaks out at once. For example, failures at i = 0 and 1
            // followed by a success at i = 2 still return normally.
            for (int i = 0; i < COUNT; ++i) {
                try {
                    
                    // The service fills deptList in place, which is why the list is cleared after
                    // a failure so a retry starts from an empty list.
                    OapComFactory.getInstance().getOapDepartCom()
                        .getDepts(deptList, node.getUnitid(), -1, 0, GlobalVariable.getInstance().getUid(), 0);

                    break;
                } catch (HttpException e) {
                    e.printStackTrace();
                    deptList.clear();
                    if (i == COUNT - 1) { //最后重连
                        throw e;
                    }
                }
            }
            
            // Each child is one level deeper than the parent: a parent at level 1 gives level-2
            // children. The child is cached only after it is linked to its parent.
            for (OapDepart depart : deptList) {
                depart.setUid(GlobalVariable.getInstance().getUid());
                TreeNode childtreeNode = new TreeNode(depart);
                
                childtreeNode.setFirstLoader(true);
                childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                parentTreeNode.addChildNode(childtreeNode);
                childtreeNode.setParent(parentTreeNode);
                
                TreeNodeCacheManager.getInstance().putCache(childtreeNode);
            }
            
            // list is still null if the loop runs zero times; after a successful break it holds
            // whatever the service returned.
            List<OapUnit> list = null;
            for (int i = 0; i < COUNT; ++i) {
                try {
                    list = OapComFactory.getInstance().getOapUnitCom().getUnitList(0, node.getUnitid());
                    
                    break;
                } catch (HttpException e) {
                    if (i == COUNT - 1) {
                        throw e;
                    }
                }
            }
            // Guards against the service returning null; an empty list simply adds no sub-units.
            if (list != null) {
                
                for (OapUnit unit : list) {
                    unit.setUid(GlobalVariable.getInstance().getUid());
                    TreeNode childtreeNode = new TreeNode(unit);
                    
                    childtreeNode.setFirstLoader(true);
                    childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                    parentTreeNode.addChildNode(childtreeNode);
                    childtreeNode.setParent(parentTreeNode);
                    TreeNodeCacheManager.getInstance().putCache(childtreeNode);
                }
            }
        } catch (HttpException e) {
            throw e;
        } finally {
            // Runs on success and on failure, so the parent is flagged as read and its user count
            // is recomputed even when an exception escapes.
            parentTreeNode.setIsLoadService(1);
            parentTreeNode.setAlreadyRead(true);
            parentTreeNode.reSetUserCount();
        }
        
    }
    
    /**
     * Adds the sub-departments of this department, then its users, under parentTreeNode.
     * Sub-departments use addChildNode and users use addUserChildNode. Both fetches make up to
     * COUNT attempts and rethrow the last HttpException.
     */
    public void loadDepart(TreeNode parentTreeNode) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        
        try {
            Node node = parentTreeNode.getNode();
            List<OapDepart> deptList = new ArrayList<OapDepart>();
            
            for (int i = 0; i < COUNT; ++i) {
                try {
                    OapComFactory.getInstance().getOapDepartCom()
                        .getDepts(deptList, node.getUnitid(), node.getDeptid(), 0, GlobalVariable.getInstance().getUid(), 1);
                    break;
                } catch (HttpException e) {
                    e.printStackTrace();
                    deptList.clear();
                    if (i == COUNT - 1) {
                        throw e;
                    }
                }
            }
            
            for (OapDepart depart : deptList) {
                depart.setUid(GlobalVariable.getInstance().getUid());
                TreeNode childtreeNode = new TreeNode(depart);
                
                childtreeNode.setFirstLoader(true);
                childtreeNode.setLevel(parentTreeNode.getLevel() + 1);

                parentTreeNode.addChildNode(childtreeNode);
                childtreeNode.setParent(parentTreeNode);
                TreeNodeCacheManager.getInstance().putCache(childtreeNode);
            }
            
            // If the user fetch fails for good, the departments added above stay attached, and the
            // finally block still marks the parent as loaded.
            List<OapUser> userList = null;
            for (int i = 0; i < COUNT; ++i) {
                try {
                    userList = OapComFactory.getInstance().getOapUnitCom().getUsersByDepartId(node.getDeptid(), GlobalVariable.getInstance().getUid());

                    break;
                } catch (HttpException e) {
                    e.printStackTrace();
                    if (i == COUNT - 1) {
                        throw e;
                    }
                }
            }
            
            if (userList != null) {
              
                for (OapUser user : userList) {
                  
                    user.setUid(GlobalVariable.getInstance().getUid());
                    
                    // User leaves hold no bean, only fid and unit/department ids. The OapUser
                    // itself is looked up through UserCacheManager by fid.
                    TreeNode childtreeNode = new TreeNode();
                    childtreeNode.setFid(user.getFid());
                    childtreeNode.setDeptid(node.getDeptid());
                    childtreeNode.setUnitid(node.getUnitid());
                    // The user node type is set on every user leaf built in this class.
                    childtreeNode.setType(TreeNode.OAPUSERNODETYPE);
                   
                    user.setUid(GlobalVariable.getInstance().getUid());
                    childtreeNode.setDeptid(parentTreeNode.getDeptid());
                    
                    UserCacheManager.getInstance().putCache(user.getFid(), user);

                    childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                    parentTreeNode.addUserChildNode(childtreeNode);
                    childtreeNode.setParent(parentTreeNode);
                    TreeNodeCacheManager.getInstance().putCache(childtreeNode);
                }
                parentTreeNode.reSetUserCount();
                
            }
        } catch (HttpException e) {
            throw e;
        } finally {
            parentTreeNode.setIsLoadService(1);
            parentTreeNode.setAlreadyRead(true);
            parentTreeNode.reSetUserCount();
        }
    }
    
    /**
     * Adds every class of the configured OAP unit under parentTreeNode. It passes -1 and the
     * current uid, and an HttpException from the last attempt propagates.
     */
    public void loadClass(TreeNode parentTreeNode) throws HttpException {
        try {
            List<OapClass> classList = null;
            for (int i = 0; i < COUNT; ++i) {
                try {
                    classList = OapComFactory.getInstance().getOapClassCom()
                        .getOapClasses(GlobalVariable.getInstance().getSysconfiguration().getOapUnitId(), -1, GlobalVariable.getInstance().getUid());
                    break;
                } catch (HttpException e) {
                    e.printStackTrace();
                    if (i == COUNT - 1) {
                        throw e;
                    }
                }
            }
            if (classList != null) {
                for (OapClass cls : classList) {
                    // The node is built from cls before uid is set on cls. Both refer to the same
                    // object, so the node still sees the uid.
                    TreeNode childtreeNode = new TreeNode(cls);
                   
                    cls.setUid(GlobalVariable.getInstance().getUid());
                    childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                    parentTreeNode.addChildNode(childtreeNode);
                    childtreeNode.setParent(parentTreeNode);
                    childtreeNode.setFirstLoader(true);
                    
                    TreeNodeCacheManager.getInstance().putCache(childtreeNode);
                }
            }
            
        
        } finally {
            // Unlike the other loaders, this leaves the parent marked as not loaded (isLoadService
            // 0, alreadyRead false), and it does so even on success.
            parentTreeNode.setIsLoadService(0);
            parentTreeNode.setAlreadyRead(false);
        }
    }
    
    /**
     * Creates one virtual group node under a class node. Its VirtualNode carries type as the
     * virtual id, plus the class id. The group is marked loaded before it is filled. Only type 1
     * returns a list, the guardians of the students; types 2 and 3 return null. An unknown type
     * leaves an empty group.
     */
    public List<OapUser> loadClassChildNode(TreeNode parentTreeNode, List<OapUser> list, int classid, int type) {
        List<OapUser> listtemp = null;
        TreeNode childNode = new TreeNode();
        VirtualNode virtualNode = new VirtualNode();
        virtualNode.setVirtualId(type);
        virtualNode.setClassid(classid);
        childNode.setVirtualNode(virtualNode);
        childNode.setLevel(parentTreeNode.getLevel() + 1);
        childNode.setAlreadyRead(true);
        childNode.setClassid(classid);
        childNode.setIsLoadService(1);
        childNode.setParent(parentTreeNode);
        parentTreeNode.addChildNode(childNode);
        TreeNodeCacheManager.getInstance().putCache(childNode);
        // 1: students, 2: teachers, 3: guardians
        switch (type) {
            case 1:
                listtemp = loadStudentNode(childNode, classid);
                break;
            case 2:
                loadMastersNode(childNode, classid);
                break;
            case 3:
                loadGuardianNode(childNode, list, classid);
                break;
            default:
                break;
        }
        
        return listtemp;
    }

    /**
     * Order matters: the student group (1) is loaded first so that its collected guardians can be
     * handed to the guardian group (3). The teacher group (2) is independent. The class node gets
     * three children in the order 1, 2, 3.
     */
    public void loadClassVirtualNode(TreeNode parentTreeNode, int classid) {
        List<OapUser> list = loadClassChildNode(parentTreeNode, null, classid,1);
        loadClassChildNode(parentTreeNode, null, classid,2);
        loadClassChildNode(parentTreeNode, list, classid,3);
        parentTreeNode.setAlreadyRead(true);
        parentTreeNode.setIsLoadService(1);
    }
    
    /**
     * Adds the students of classid as user leaves (classType 1) and returns every guardian listed
     * on them. The list is never null. An HttpException after the last attempt is printed and
     * swallowed, so a failed fetch returns an empty list and leaves the group empty but marked
     * loaded.
     */
    public List<OapUser> loadStudentNode(TreeNode parentTreeNode, int classid) {
        List<OapUser> list = null;
        List<OapUser> listtemp = new ArrayList<OapUser>();
            try {
                
                for (int i = 0; i < COUNT; ++i) {
                    try {
                        list = OapComFactory.getInstance().getOapClassCom()
                            .getOapClassMembers(classid,GlobalVariable.getInstance().getUid());
                        
                        break;
                    } catch (HttpException e) {
                        e.printStackTrace();
                        if (i == COUNT - 1) {
                            throw e;
                        }
                    }
                }
                
                
                if (list != null) {
                    
                    
                    for (OapUser user : list) {
                      
                        user.setUid(GlobalVariable.getInstance().getUid());
                        // addAll keeps repeats, so a guardian shared by two students appears twice
                        // in the returned list.
                        if (user.getGuardians() != null) {
                            listtemp.addAll(user.getGuardians());
                        }
                        
                        TreeNode childtreeNode = new TreeNode();
                        childtreeNode.setFid(user.getFid());
                        childtreeNode.setClassid(classid);
                        childtreeNode.setClassType(1);
                        childtreeNode.setType(TreeNode.OAPUSERNODETYPE);
                       
                        user.setUid(GlobalVariable.getInstance().getUid());

                        UserCacheManager.getInstance().putCache(user.getFid(), user);

                        childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                        childtreeNode.setClassid(classid);
                        parentTreeNode.addUserChildNode(childtreeNode);
                        childtreeNode.setParent(parentTreeNode);
                        TreeNodeCacheManager.getInstance().putCache(childtreeNode);
                    }
                    
                }
            } catch (HttpException e) {
                e.printStackTrace();
            }
        finally {
            parentTreeNode.setIsLoadService(1);
            parentTreeNode.setAlreadyRead(true);
            parentTreeNode.reSetUserCount();
            parentTreeNode.setExpand(false);
        }
        return listtemp;
    }
    
    
    /**
     * Makes no remote call; it only turns the given guardian records into user leaves with
     * classType 3. A null list leaves the group empty but still marks it loaded and collapsed.
     */
    public void loadGuardianNode(TreeNode parentTreeNode,List<OapUser> list,int classid) {
        if (list != null) {
            for (OapUser user : list) {
              
                user.setUid(GlobalVariable.getInstance().getUid());
                
                TreeNode childtreeNode = new TreeNode();
                childtreeNode.setFid(user.getFid());
                childtreeNode.setClassid(classid);
                childtreeNode.setClassType(3);
                childtreeNode.setType(TreeNode.OAPUSERNODETYPE);
               
                user.setUid(GlobalVariable.getInstance().getUid());

                UserCacheManager.getInstance().putCache(user.getFid(), user);

                childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                childtreeNode.setClassid(classid);
                parentTreeNode.addUserChildNode(childtreeNode);
                childtreeNode.setParent(parentTreeNode);
                TreeNodeCacheManager.getInstance().putCache(childtreeNode);
            }
            
        }
        parentTreeNode.setIsLoadService(1);
        parentTreeNode.setAlreadyRead(true);
        parentTreeNode.setExpand(false);
        parentTreeNode.reSetUserCount();
    }
    
    /**
     * Adds the teachers of classid as user leaves with classType 2. It records each teacher's
     * course name in ClassRelationCache under (fid, classid) and copies the course id onto the
     * node. A final HttpException is printed and swallowed, and the finally block still marks the
     * group loaded.
     */
    public void loadMastersNode(TreeNode parentTreeNode, int classid) {
        
        List<OapUser> list = null;
        try {
            for (int i = 0; i < COUNT; ++i) {
                try {
                    list = OapComFactory.getInstance().getOapClassCom().getClassSource(classid, GlobalVariable.getInstance().getUid());
                    
                    break;
                } catch (HttpException e) {
                    if (i == COUNT - 1) {
                        throw e;
                    }
                }
            }
            if (list != null) {
                

                for (OapUser user : list) {
                  
                    user.setUid(GlobalVariable.getInstance().getUid());
                    ClassRelationCache.getInstance().put(user.getFid(), classid, user.getCourse_name());
                    ClassRelationCache.getInstance().put(user.getFid(), classid, user.getCourse_name());
                    TreeNode childtreeNode = new TreeNode();
                    childtreeNode.setFid(user.getFid());
                    childtreeNode.setClassid(classid);
                    childtreeNode.setClassType(2);
                    childtreeNode.setType(TreeNode.OAPUSERNODETYPE);
                   
                    user.setUid(GlobalVariable.getInstance().getUid());
                 
                    UserCacheManager.getInstance().putCache(user.getFid(), user);

                    childtreeNode.setLevel(parentTreeNode.getLevel() + 1);
                    childtreeNode.setClassid(classid);
                    childtreeNode.setCourseid(user.getCourseid());
                    parentTreeNode.addUserChildNode(childtreeNode);
                    childtreeNode.setParent(parentTreeNode);
                    TreeNodeCacheManager.getInstance().putCache(childtreeNode);
                }
                

            }
        } catch (HttpException e) {
            e.printStackTrace();
        } finally {
            parentTreeNode.setIsLoadService(1);
            parentTreeNode.setAlreadyRead(true);
            parentTreeNode.setExpand(false);
            parentTreeNode.reSetUserCount();
        }
        
    }
}
