/*
 * Runs a dialog form that the parent view opens, and forces it into edit mode before its data is
 * bound. When the parent is the "soecadm_subcheck" form, it stores its own page id in the parent's
 * page cache. It keeps the "solidate" date from falling after "verdate". After a successful save
 * it passes 1 back to the parent.
 */
package kd.sihc.soecadm.formplugin.web.arcver;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soecadm.business.util.FormShowParamUtils;

public class ArcverFormPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs eve) {
    }


    @Override
    public void registerListener(EventObject eve) {
    }

    @Override
    public void beforeBindData(EventObject eve) {
        // The status is set in beforeBindData so that the form binds and opens as editable,
        // whatever status it was shown with.
        getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
    }

    @Override
    public void afterBindData(EventObject eve) {
        IFormView parentView = this.getView().getParentView();
        String entityId = parentView.getEntityId();
        if ("soecadm_subcheck".equals(entityId)) {
            // The parent can then find this dialog's page through the "cachearcver" key. Other
            // parent entities get no entry.
            parentView.getPageCache().put("cachearcver", this.getView().getPageId());
        }
    }

    @Override
    public void afterCreateNewData(EventObject eve) {
    }


    @Override
    public void propertyChanged(PropertyChangedArgs eve) {
        String name = eve.getProperty().getName();
        IFormView view = this.getView();
        IDataModel model = view.getModel();
        if (name.equals("solidate")) {
            // Only the first change in the change set is read. The new value can be null when the
            // field is cleared.
            Date newValue = (Date) eve.getChangeSet()[0].getNewValue();
            Date verDate = model.getDataEntity(true).getDate("verdate");
            DateEdit dateEdit = view.getControl("verdate");
            // If either date is empty, the comparison is skipped.
            if (null != verDate && null != newValue) {
                // Example: a solidate of the 10th against a verdate of the 5th gives compareTo >
                // 0. A field tip is shown, solidate is cleared, and the verdate minimum is not
                // changed.
                if (newValue.compareTo(verDate) > 0) {
                    String errorMessage = ResManager.loadKDString("征求日期应早于核查日期。", "subcheckcommon_1", "sihc-soecadm-formplugin", new Object[0]);
                    view.showFieldTip(FormShowParamUtils.getFieldTip(errorMessage, "solidate"));
                    model.setValue("solidate", null);
                    return;
                }
            }
            // The verdate picker cannot go earlier than the chosen solidate. If newValue is null,
            // null is passed as the minimum.
            dateEdit.setMinDate(newValue);
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only a successful "save" returns data. A failed save and other operations leave the
        // dialog without a result.
        if ("save".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.getView().returnDataToParent(1);
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }


}
